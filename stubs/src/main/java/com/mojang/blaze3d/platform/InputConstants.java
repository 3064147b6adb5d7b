// Stand-in for the host class com.mojang.blaze3d.platform.InputConstants (not served by any registry): key codes and keys.
package com.mojang.blaze3d.platform;

import net.minecraft.client.KeyMapping;

public class InputConstants {
    public static final int KEY_B = 66, KEY_R = 82, KEY_V = 86, KEY_X = 88;
    public static final int KEY_RIGHT = 262, KEY_LEFT = 263, KEY_DOWN = 264, KEY_UP = 265;

    public static boolean isKeyDown(long window, int key) { return KeyMapping.anyDown(Type.KEYSYM.getOrCreate(key)); }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public Type getType() { return type; }
        public int getValue() { return value; }
    }
}
