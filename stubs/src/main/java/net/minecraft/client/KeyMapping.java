// Stand-in for the host class net.minecraft.client.KeyMapping (not served by any registry): a named key binding whose down state and clicks are set by the host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * Each new mapping joins a static list, so building Options a second time doubles every key;
 * vanilla keys that registry by name, so a later mapping replaces the earlier one.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name, category;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this(name, type.getOrCreate(key), category);
    }
    KeyMapping(String name, InputConstants.Key key, String category) {
        this.name = name; this.key = key; this.category = category; ALL.add(this);
    }
    public static void click(InputConstants.Key key) { for (KeyMapping k : ALL) if (k.key.equals(key)) k.clickCount++; }
    public static void set(InputConstants.Key key, boolean down) { for (KeyMapping k : ALL) if (k.key.equals(key)) k.setDown(down); }
    public static boolean anyDown(InputConstants.Key key) { return ALL.stream().anyMatch(k -> k.key.equals(key) && k.down); }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
    public boolean consumeClick() { if (clickCount == 0) return false; clickCount--; return true; }
    public boolean matches(int keyCode, int scanCode) {
        return key.getType() == InputConstants.Type.KEYSYM ? key.getValue() == keyCode : key.getValue() == scanCode;
    }
    public boolean matchesMouse(int button) { return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button; }
    public Component getTranslatedKeyMessage() {
        int v = key.getValue();
        return Component.literal(key.getType() == InputConstants.Type.MOUSE ? "Button " + (v + 1) : v > 32 && v < 127 ? String.valueOf((char) v) : String.valueOf(v));
    }
}
