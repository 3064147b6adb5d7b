// Stand-in for the host class net.minecraft.client.Options (not served by any registry): client settings and the vanilla key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.sounds.SoundSource;

/**
 * Holds defaults only and never reads or saves an options file; each sound source's volume is
 * fixed at 1.0, while vanilla returns the player's setting.
 */
public class Options {
    public final KeyMapping keyAttack = key("key.attack", InputConstants.Type.MOUSE, 0), keyUse = key("key.use", InputConstants.Type.MOUSE, 1);
    public final KeyMapping keyJump = key("key.jump", 32), keyShift = key("key.sneak", 340), keyInventory = key("key.inventory", 69);
    public final KeyMapping keyDrop = key("key.drop", 81), keySwapOffhand = key("key.swapOffhand", 70);
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);

    public Options() { for (int i = 0; i < 9; i++) keyHotbarSlots[i] = key("key.hotbar." + (i + 1), 49 + i); }
    private static KeyMapping key(String name, int code) { return key(name, InputConstants.Type.KEYSYM, code); }
    private static KeyMapping key(String name, InputConstants.Type type, int code) { return new KeyMapping(name, type.getOrCreate(code), "key.categories.vanilla"); }
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }
    public OptionInstance<AttackIndicatorStatus> attackIndicator() { return attackIndicator; }
    public OptionInstance<Double> screenEffectScale() { return screenEffectScale; }
    public float getMenuBackgroundBlurriness() { return 0.5F; }
    public float getSoundSourceVolume(SoundSource source) { return 1.0F; }
}
