/*
 * Registers the launcher's nugget projectile entity type under the norlatix namespace through a
 * deferred register. register must attach that register to a mod event bus before NUGGET can be
 * resolved, and NuggetShot's firing constructor reads NUGGET.
 */
package com.norlatix.launcher;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Entities used by the projectile launcher. */
public final class LauncherEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "norlatix");

    /**
     * The hitbox is 0.2 blocks on each side, clients track the entity within range 4, and its
     * position syncs every 10 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NuggetShot>> NUGGET = ENTITIES.register(
            "launcher_nugget",
            () -> EntityType.Builder.<NuggetShot>of(NuggetShot::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("launcher_nugget"));

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
    }
}
