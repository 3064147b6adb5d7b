// Stand-in for the host class com.simibubi.create.content.equipment.goggles.GogglesItem (not served by any registry).
package com.simibubi.create.content.equipment.goggles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;

public class GogglesItem {
    /**
     * Starts empty, so no player counts as wearing goggles, unlike Create.
     */
    public static final List<Predicate<Player>> IS_WEARING_PREDICATES = new ArrayList<>();

    public static void addIsWearingPredicate(Predicate<Player> predicate) { IS_WEARING_PREDICATES.add(predicate); }
    public static boolean isWearingGoggles(Player player) { return IS_WEARING_PREDICATES.stream().anyMatch(p -> p.test(player)); }
}
