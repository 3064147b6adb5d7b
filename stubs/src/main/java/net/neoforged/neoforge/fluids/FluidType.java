// Stand-in for NeoForge net.neoforged.neoforge.fluids.FluidType: a fluid's shared properties.
package net.neoforged.neoforge.fluids;

public class FluidType {
    /**
     * Nothing reads these properties here; NeoForge's FluidType answers density, viscosity and the
     * other settings from them.
     */
    private final Properties properties;
    public FluidType(Properties properties) { this.properties = properties; }

    public static final class Properties {
        private String descriptionId;
        private int density = 1000, viscosity = 1000;
        private boolean canDrown, canSwim, canExtinguish, supportsBoating;
        public static Properties create() { return new Properties(); }
        public Properties descriptionId(String id) { descriptionId = id; return this; }
        public Properties density(int density) { this.density = density; return this; }
        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }
        public Properties canDrown(boolean v) { canDrown = v; return this; }
        public Properties canSwim(boolean v) { canSwim = v; return this; }
        public Properties canExtinguish(boolean v) { canExtinguish = v; return this; }
        public Properties supportsBoating(boolean v) { supportsBoating = v; return this; }
    }
}
