// Stand-in for the host class top.ribs.scguns.common.Gun (not served by any registry).
package top.ribs.scguns.common;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Gun {
    public final General general = new General();
    public final Projectile projectile = new Projectile();

    /**
     * Always 0 in this stub, whereas the gun mod reads the ammo count stored on the stack.
     */
    public static int getAmmoCount(ItemStack stack) { return 0; }
    public General getGeneral() { return general; }
    public Projectile getProjectile() { return projectile; }

    public static class General {
        public FireMode fireMode = FireMode.SEMI_AUTO;
        public int fireTimer;

        public FireMode getFireMode() { return fireMode; }
        public int getFireTimer() { return fireTimer; }
    }

    public static class Projectile {
        public Item item;
        public double speed;

        public Item getItem() { return item; }
        public double getSpeed() { return speed; }
    }
}
