// Stand-in for the host class net.minecraft.world.entity.ai.attributes.Attribute: a default value within a range.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue, min, max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId; this.defaultValue = defaultValue; this.min = min; this.max = max;
    }

    public double getDefaultValue() { return defaultValue; }
    /**
     * Clamps like RangedAttribute does; vanilla Attribute does not.
     */
    public double sanitizeValue(double value) { return Double.isNaN(value) ? min : Math.clamp(value, min, max); }
}
