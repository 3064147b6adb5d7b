// Stand-in for the host class net.irisshaders.iris.Iris (not served by any registry).
package net.irisshaders.iris;

public class Iris {
    public static boolean isPackInUseQuick() { return false; }
}
