// Stand-in for the host class io.redspace.irons_artifice.data.ValueModifier (not served by any registry).
package io.redspace.irons_artifice.data;

public record ValueModifier(double amount, Operation operation, Type type) {
    public enum Operation { MULTIPLY_TOTAL }
    public enum Type { BENEFICIAL }
}
