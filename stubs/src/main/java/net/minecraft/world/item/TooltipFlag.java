// Stand-in for the host class net.minecraft.world.item.TooltipFlag (not served by any registry).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;
    boolean isAdvanced();
}
