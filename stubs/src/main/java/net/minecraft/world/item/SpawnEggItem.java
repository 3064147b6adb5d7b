// Stand-in for the host class net.minecraft.world.item.SpawnEggItem: an item per entity type.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new HashMap<>();

    public SpawnEggItem(EntityType<?> type, Properties properties) { super(properties); BY_ID.put(type, this); }
    public static SpawnEggItem byId(EntityType<?> type) { return BY_ID.get(type); }
}
