// Stand-in for DataFixerUpper com.mojang.serialization.DynamicOps: converts a format T from and to the
// plain tree the stand-in codecs use (Map<String,Object>, List<Object>, Number, String, Boolean).
package com.mojang.serialization;

public interface DynamicOps<T> {
    T fromJava(Object tree);
    Object toJava(T input);
}
