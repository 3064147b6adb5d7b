/*
 * Thrown-item projectile that falls under light gravity and deals the damage configured for its
 * nugget item. damage(ItemStack) also serves as the nugget ammo test used by LauncherShots. On any
 * hit the server spawns an orb for experience nuggets, broadcasts status 3 and removes the entity;
 * clients answer status 3 with item particles.
 */
package com.norlatix.launcher;

import com.norlatix.config.ImplantSettings;
import com.simibubi.create.AllItems;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** A gravity-affected metal nugget fired by the projectile launcher. */
public class NuggetShot extends ThrowableItemProjectile {
    /**
     * Experience value of the orb left by an experience nugget.
     */
    public static final int EXPERIENCE = 3;

    /**
     * The constructor the entity type factory uses, as registered in LauncherEntities.
     */
    public NuggetShot(EntityType<? extends NuggetShot> type, Level level) {
        super(type, level);
    }

    /**
     * Keeps a one-item copy, so later shrinking of the shooter's stack cannot change the shot's
     * item.
     */
    public NuggetShot(Level level, LivingEntity shooter, ItemStack stack) {
        super(LauncherEntities.NUGGET.get(), shooter, level);
        setItem(stack.copyWithCount(1));
    }

    /**
     * A nugget counts as ammo only while its configured damage is positive, so setting
     * gold_nugget_damage to 0 stops gold nuggets from being fired.
     */
    public static boolean nugget(ItemStack stack) {
        return damage(stack) > 0.0F;
    }

    /** Damage per nugget type; zero for anything that is not nugget ammo. */
    public static float damage(ItemStack stack) {
        // Checked in order and the first match wins; each lookup passes its default to
        // ImplantSettings.fstat.
        if (stack.is(Items.IRON_NUGGET))
            return ImplantSettings.fstat(
                    "projectile_launch_system",
                    "iron_nugget_damage", 10.0);
        if (stack.is(Items.GOLD_NUGGET))
            return ImplantSettings.fstat(
                    "projectile_launch_system",
                    "gold_nugget_damage", 7.0);
        if (stack.is(AllItems.BRASS_NUGGET.get()))
            return ImplantSettings.fstat(
                    "projectile_launch_system",
                    "brass_nugget_damage", 12.0);
        if (stack.is(AllItems.COPPER_NUGGET.get()))
            return ImplantSettings.fstat(
                    "projectile_launch_system",
                    "copper_nugget_damage", 8.0);
        if (stack.is(AllItems.ZINC_NUGGET.get()))
            return ImplantSettings.fstat(
                    "projectile_launch_system",
                    "zinc_nugget_damage", 6.0);
        if (stack.is(AllItems.EXP_NUGGET.get()))
            return ImplantSettings.fstat(
                    "projectile_launch_system",
                    "experience_nugget_damage", 3.0);
        return 0.0F;
    }

    public float damage() {
        return damage(getItem());
    }

    @Override
    protected Item getDefaultItem() {
        return Items.IRON_NUGGET;
    }

    @Override
    protected double getDefaultGravity() {
        // Small downward pull per tick, giving a flat arc at NUGGET_SPEED.
        return 0.0075;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        // The thrown source has this entity as direct attacker and the owner as cause, which is
        // what LauncherShots.hit reads.
        hit.getEntity().hurt(damageSources().thrown(this, getOwner()), damage());
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Only the server spawns the orb and removes the entity.
        if (level().isClientSide()) return;

        // Experience nuggets release an orb on impact.
        if (getItem().is(AllItems.EXP_NUGGET.get())) {
            level().addFreshEntity(new ExperienceOrb(level(), getX(), getY(), getZ(), EXPERIENCE));
        }
        // Status 3 reaches clients before discard, so they can show the break particles.
        level().broadcastEntityEvent(this, (byte) 3);
        discard();
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Any other status goes to the parent.
        if (id != 3) {
            super.handleEntityEvent(id);
            return;
        }
        // Six item particles scatter up to 0.06 sideways and up to 0.1 upward.
        for (int i = 0; i < 6; i++) {
            level().addParticle(
                    new ItemParticleOption(ParticleTypes.ITEM, getItem()),
                    getX(), getY(), getZ(),
                    (random.nextDouble() - 0.5) * 0.12,
                    random.nextDouble() * 0.1,
                    (random.nextDouble() - 0.5) * 0.12);
        }
    }
}
