// Stand-in for DataFixerUpper com.mojang.datafixers.util.Either: one of two values.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper's Either, this final class lacks mapLeft, mapRight, ifLeft, ifRight,
 * orThrow and swap.
 */
public final class Either<L, R> {
    private final L l; private final R r; private final boolean isLeft;
    private Either(L l, R r, boolean isLeft) { this.l = l; this.r = r; this.isLeft = isLeft; }
    public static <L, R> Either<L, R> left(L value) { return new Either<>(value, null, true); }
    public static <L, R> Either<L, R> right(R value) { return new Either<>(null, value, false); }
    public Optional<L> left() { return isLeft ? Optional.of(l) : Optional.empty(); }
    public Optional<R> right() { return isLeft ? Optional.empty() : Optional.of(r); }
    public <T> T map(Function<? super L, ? extends T> lf, Function<? super R, ? extends T> rf) { return isLeft ? lf.apply(l) : rf.apply(r); }
    @Override public boolean equals(Object o) { return o instanceof Either<?, ?> e && e.isLeft == isLeft && java.util.Objects.equals(e.l, l) && java.util.Objects.equals(e.r, r); }
    @Override public int hashCode() { return java.util.Objects.hash(l, r, isLeft); }
    @Override public String toString() { return (isLeft ? "Left[" + l : "Right[" + r) + "]"; }
}
