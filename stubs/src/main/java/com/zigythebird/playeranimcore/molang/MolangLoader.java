// Stand-in for the host class com.zigythebird.playeranimcore.molang.MolangLoader (not served by any registry).
package com.zigythebird.playeranimcore.molang;

public class MolangLoader {
    public static Object createNewEngine() { return new Object(); }
}
