// Stand-in for the host class com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour (not served by any registry).
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class ScrollValueBehaviour extends BlockEntityBehaviour {
    public final Component label;
    public final ValueBoxTransform slot;
    public int min, max = 1, value;
    public boolean needsWrench;
    public Supplier<Boolean> isActive = () -> true;
    public Function<Integer, String> formatter = String::valueOf;

    public ScrollValueBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot) { super(be); this.label = label; this.slot = slot; }
    public ScrollValueBehaviour between(int min, int max) { this.min = min; this.max = max; return this; }
    public ScrollValueBehaviour requiresWrench() { needsWrench = true; return this; }
    public ScrollValueBehaviour onlyActiveWhen(Supplier<Boolean> condition) { isActive = condition; return this; }
    public ScrollValueBehaviour withFormatter(Function<Integer, String> formatter) { this.formatter = formatter; return this; }
    public boolean isActive() { return isActive.get(); }
    public boolean acceptsValueSettings() { return true; }
    public int getValue() { return value; }
    /**
     * Only clamps and stores the value, whereas the public class also runs its change callback and
     * marks and syncs the block entity when the value changes.
     */
    public void setValue(int value) { this.value = Math.max(min, Math.min(max, value)); }
}
