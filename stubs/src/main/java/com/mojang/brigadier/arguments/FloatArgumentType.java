// Stand-in for brigadier com.mojang.brigadier.arguments.FloatArgumentType: a float argument within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Unlike brigadier's class, this record offers minimum() and maximum() instead of getMinimum() and
 * getMaximum(), and prints differently.
 */
public record FloatArgumentType(float minimum, float maximum) implements ArgumentType<Float> {
    public static FloatArgumentType floatArg() { return floatArg(-Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min) { return floatArg(min, Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }
    public static float getFloat(CommandContext<?> context, String name) { return context.getArgument(name, Float.class); }

    @Override public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float v = reader.readFloat();
        if (v < minimum || v > maximum) {
            reader.setCursor(start);
            throw StringReader.error("Float must not be " + (v < minimum ? "less than " + minimum : "more than " + maximum) + ", found " + v);
        }
        return v;
    }
}
