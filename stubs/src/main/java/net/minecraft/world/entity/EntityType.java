// Stand-in for the host class net.minecraft.world.entity.EntityType: a factory with category and size.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.projectile.windcharge.WindCharge;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Projectile> ARROW = vanilla("arrow", Projectile::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<Monster> BLAZE = vanilla("blaze", Monster::new, MobCategory.MONSTER, 0.6F, 1.8F);
    /**
     * Its factory gives null here, unlike vanilla, which creates an orb.
     */
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = vanilla("experience_orb", (type, level) -> null, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<LargeFireball> FIREBALL = vanilla("fireball", LargeFireball::new, MobCategory.MISC, 1F, 1F);
    public static final EntityType<Ghast> GHAST = vanilla("ghast", Ghast::new, MobCategory.MONSTER, 4F, 4F);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0F, 0F);
    public static final EntityType<AbstractPiglin> PIGLIN = vanilla("piglin", AbstractPiglin::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> PILLAGER = vanilla("pillager", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Player> PLAYER = vanilla("player", (type, level) -> null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<Monster> SKELETON = vanilla("skeleton", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Projectile> SMALL_FIREBALL = vanilla("small_fireball", Projectile::new, MobCategory.MISC, 0.3125F, 0.3125F);
    public static final EntityType<ThrownTrident> TRIDENT = vanilla("trident", ThrownTrident::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<Projectile> FIREWORK_ROCKET = vanilla("firework_rocket", Projectile::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Monster> WARDEN = vanilla("warden", Monster::new, MobCategory.MONSTER, 0.9F, 2.9F);
    public static final EntityType<WindCharge> WIND_CHARGE = vanilla("wind_charge", WindCharge::new, MobCategory.MISC, 0.3125F, 0.3125F);
    public static final EntityType<Monster> WITHER = vanilla("wither", Monster::new, MobCategory.MONSTER, 0.9F, 3.5F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final ResourceLocation vanillaKey;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, ResourceLocation vanillaKey) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.vanillaKey = vanillaKey;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category, float w, float h) {
        return new EntityType<>(factory, category, EntityDimensions.scalable(w, h), ResourceLocation.withDefaultNamespace(id));
    }

    public T create(Level level) { return factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public boolean is(TagKey<EntityType<?>> tag) { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag); }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getHeight() { return dimensions.height(); }
    public static ResourceLocation getKey(EntityType<?> type) { return type.vanillaKey != null ? type.vanillaKey : BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
        Entity entity = type == null ? null : type.create(level);
        // Only the subclass data is read; vanilla loads the whole tag, including position, motion,
        // UUID and persistent data.
        if (entity != null) entity.readAdditionalSaveData(tag);
        return Optional.ofNullable(entity);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> sized(float width, float height) { dimensions = EntityDimensions.scalable(width, height); return this; }
        /**
         * This and the next three setters ignore their values here, unlike vanilla, which stores
         * the tracking range, update interval and the save and summon flags.
         */
        public Builder<T> clientTrackingRange(int range) { return this; }
        public Builder<T> updateInterval(int interval) { return this; }
        public Builder<T> noSave() { return this; }
        public Builder<T> noSummon() { return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, dimensions, null); }
    }
}
