// Stand-in for the host class net.minecraft.world.item.DiggerItem (not served by any registry).
package net.minecraft.world.item;

public class DiggerItem extends Item {
    public DiggerItem(Properties properties) { super(properties); }
}
