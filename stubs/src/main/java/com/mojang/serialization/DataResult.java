// Stand-in for DataFixerUpper com.mojang.serialization.DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value; private final String message;
    private DataResult(R value, String message) { this.value = value; this.message = message; }
    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * DataFixerUpper defers calling the supplier until the message is needed; this stub calls it
     * at once.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }
    public boolean isSuccess() { return message == null; }
    public boolean isError() { return message != null; }
    public String message() { return message; }
    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }
    /**
     * No partial value exists here, so errors give empty, unlike DataFixerUpper's partial results.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) { if (isError()) onError.accept(message); return result(); }
    public R getOrThrow() { if (isError()) throw new IllegalStateException(message); return value; }
    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E { if (isError()) throw exception.apply(message); return value; }
    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) { return isError() ? new DataResult<>(null, message) : success(f.apply(value)); }
    @SuppressWarnings("unchecked")
    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) { return isError() ? new DataResult<>(null, message) : (DataResult<R2>) f.apply(value); }
    @Override public String toString() { return isError() ? "DataResult.Error[" + message + "]" : "DataResult.Success[" + value + "]"; }
}
