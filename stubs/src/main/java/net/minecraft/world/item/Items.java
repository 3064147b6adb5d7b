// Stand-in for the host class net.minecraft.world.item.Items: the vanilla items used here, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Mace, bucket and player head are plain Items here, not their vanilla subclasses.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().stacksTo(1)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().stacksTo(1)));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item END_CRYSTAL = register("end_crystal", new Item(new Item.Properties()));
    public static final Item FIRE_CHARGE = register("fire_charge", new Thrown(new Item.Properties(), EntityType.SMALL_FIREBALL));
    public static final Item WIND_CHARGE = register("wind_charge", new Thrown(new Item.Properties(), EntityType.WIND_CHARGE));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item MACE = register("mace", new Item(new Item.Properties().stacksTo(1)));
    public static final Item TRIDENT = register("trident", new Thrown(new Item.Properties().stacksTo(1), EntityType.TRIDENT));
    public static final Item PLAYER_HEAD = register("player_head", new Item(new Item.Properties()));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Thrown(new Item.Properties(), EntityType.FIREWORK_ROCKET));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));

    // An item thrown as its projectile entity (by a dispenser, or the mod's launcher).
    private static final class Thrown extends Item implements ProjectileItem {
        private final EntityType<? extends Projectile> type;
        Thrown(Properties properties, EntityType<? extends Projectile> type) { super(properties); this.type = type; }
        /**
         * Only creates the entity and sets its position, ignoring stack and direction, whereas
         * vanilla builds the projectile from the stack and aims it.
         */
        @Override public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) { Projectile p = type.create(level); p.setPos(pos.x(), pos.y(), pos.z()); return p; }
    }

    private static <I extends Item> I register(String name, I item) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item); }
}
