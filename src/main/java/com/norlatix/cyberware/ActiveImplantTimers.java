/*
 * Collects the remaining time of each running implant effect for a player, rounds it up to whole
 * seconds and joins the entries into one action-bar line. The server-side player tick handler
 * sends that line. It remembers, per player in a weak map, the last text and game time, so it
 * resends only on a change or after 20 ticks. It clears the bar once when no timer remains.
 */
package com.norlatix.cyberware;

import com.norlatix.netrunning.Netrunning;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Shows the remaining time of active implant effects in the action bar. */
@EventBusSubscriber(modid = "norlatix")
public final class ActiveImplantTimers {
	public record Timer(Component name, int seconds) {}
	private record Sent(Component message, long tick) {}
	private static final Map<Player, Sent> LAST = new WeakHashMap<>();

	public static List<Timer> active(Player player) {
		List<Timer> timers = new ArrayList<>();
		if (!Installing.canOperate(player)) return List.of();
		if (SandevistanImplant.active(player))
			add(timers, CyberwareItems.SANDEVISTAN.toStack().getHoverName(), player.getData(PlayerData.SANDEVISTAN_STATE).activeTicks());
		if (ZetatechBerserk.active(player))
			add(timers, Implant.ZETATECH_BERSERK.stack().getHoverName(), ZetatechBerserk.state(player).activeTicks());
		if (ImplantEffects.camouflaged(player))
			add(timers, Implant.OPTICAL_CAMO.stack().getHoverName(), ImplantEffects.state(player).clock("optical_camo"));
		if (Netrunning.usable(player))
			add(timers, Component.translatable("ability.norlatix.overclock"), Netrunning.state(player).overclock());
		// The blood pump timer is hidden while the berserk effect is active.
		if (BloodPump.available(player) && !ZetatechBerserk.active(player))
			add(timers, CyberwareItems.BLOOD_PUMP.toStack().getHoverName(), BloodPump.state(player).healingTicks());
		return List.copyOf(timers);
	}

	private static void add(List<Timer> timers, Component name, int ticks) {
		// Rounds up: 1 or 20 ticks give 1 second and 21 gives 2. The long sum keeps values near
		// Integer.MAX_VALUE from overflowing, and zero or negative ticks add nothing.
		if (ticks > 0) timers.add(new Timer(name, (int) ((ticks + 19L) / 20L)));
	}

	public static Component message(List<Timer> timers) {
		var message = Component.empty();
		for (Timer timer : timers) {
			// Separators go only between entries, since the siblings list stays empty until the
			// first entry is appended.
			if (!message.getSiblings().isEmpty()) message.append(" | ");
			message.append(Component.translatable("hud.norlatix.active_implant",
				timer.name(), timer.seconds()));
		}
		return message;
	}

	/**
	 * Lowest priority makes this run after the other handlers of the same event, so it sees the
	 * states they updated this tick.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide()) return;
		List<Timer> timers = active(player);
		var previous = LAST.get(player);
		if (timers.isEmpty()) {
			// Clear the bar only once, when the last timer ends.
			if (LAST.remove(player) != null) player.displayClientMessage(Component.empty(), true);
			return;
		}
		var message = message(timers);
		long now = player.level().getGameTime();
		// Resend when the text changes, the game time went backwards, or a second has passed.
		if (previous == null || !previous.message().equals(message) || now < previous.tick()
			|| now - previous.tick() >= 20L) {
			player.displayClientMessage(message, true);
			LAST.put(player, new Sent(message, now));
		}
	}
}
