// Stand-in for the host class net.createmod.catnip.data.Couple (not served by any registry).
package net.createmod.catnip.data;

import java.util.function.Function;

public class Couple<T> {
    private T first, second;

    protected Couple(T first, T second) { this.first = first; this.second = second; }
    public static <T> Couple<T> create(T first, T second) { return new Couple<>(first, second); }
    public T getFirst() { return first; }
    public T getSecond() { return second; }
    public <S> Couple<S> map(Function<T, S> function) { return create(function.apply(first), function.apply(second)); }
}
