// Stand-in for the host class io.redspace.irons_artifice.gun.ShotProfile (not served by any registry).
package io.redspace.irons_artifice.gun;

import io.redspace.irons_artifice.data.ComponentType;
import io.redspace.irons_artifice.data.Value;
import io.redspace.irons_artifice.data.ValueModifier;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class ShotProfile {
    private final ItemStack itemStack;
    public final List<ValueModifier> modifiers = new ArrayList<>();

    public ShotProfile(ItemStack itemStack) { this.itemStack = itemStack; }
    public ItemStack itemStack() { return itemStack; }
    public void modifyValue(ComponentType<Value> component, ValueModifier modifier) { modifiers.add(modifier); }
}
