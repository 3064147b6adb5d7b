// Stand-in for NeoForge net.neoforged.neoforge.event.entity.player.AdvancementEvent: a player earns or progresses an advancement.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.world.entity.player.Player;

public abstract class AdvancementEvent extends PlayerEvent {
    private final AdvancementHolder advancement;
    protected AdvancementEvent(Player player, AdvancementHolder advancement) { super(player); this.advancement = advancement; }
    public AdvancementHolder getAdvancement() { return advancement; }

    public static class AdvancementEarnEvent extends AdvancementEvent {
        public AdvancementEarnEvent(Player player, AdvancementHolder advancement) { super(player, advancement); }
    }

    /**
     * Lacks the progress and criterion name that NeoForge's progress event carries.
     */
    public static class AdvancementProgressEvent extends AdvancementEvent {
        public AdvancementProgressEvent(Player player, AdvancementHolder advancement) { super(player, advancement); }
    }
}
