// Stand-in for the host class com.mojang.blaze3d.platform.Lighting (not served by any registry): light setups that do nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupFor3DItems() {}
    public static void setupForEntityInInventory() {}
    public static void setupLevel() {}
}
