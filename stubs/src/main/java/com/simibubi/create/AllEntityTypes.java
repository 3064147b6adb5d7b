// Stand-in for the host class com.simibubi.create.AllEntityTypes (not served by any registry).
package com.simibubi.create;

import com.simibubi.create.content.equipment.potatoCannon.PotatoProjectileEntity;
import com.tterrag.registrate.util.entry.EntityEntry;

public class AllEntityTypes {
    public static final EntityEntry<PotatoProjectileEntity> POTATO_PROJECTILE = new EntityEntry<>(level -> new PotatoProjectileEntity(null, level));
}
