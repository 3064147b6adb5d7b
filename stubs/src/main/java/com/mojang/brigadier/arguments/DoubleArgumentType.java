// Stand-in for brigadier com.mojang.brigadier.arguments.DoubleArgumentType: a double argument within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Unlike brigadier's class, this record offers minimum() and maximum() instead of getMinimum() and
 * getMaximum(), and prints differently.
 */
public record DoubleArgumentType(double minimum, double maximum) implements ArgumentType<Double> {
    public static DoubleArgumentType doubleArg() { return doubleArg(-Double.MAX_VALUE); }
    public static DoubleArgumentType doubleArg(double min) { return doubleArg(min, Double.MAX_VALUE); }
    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }
    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double v = reader.readDouble();
        if (v < minimum || v > maximum) {
            reader.setCursor(start);
            throw StringReader.error("Double must not be " + (v < minimum ? "less than " + minimum : "more than " + maximum) + ", found " + v);
        }
        return v;
    }
}
