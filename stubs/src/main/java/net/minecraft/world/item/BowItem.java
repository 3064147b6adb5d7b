// Stand-in for the host class net.minecraft.world.item.BowItem (not served by any registry).
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) { super(properties); }
}
