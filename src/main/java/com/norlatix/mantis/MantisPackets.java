/*
 * Turns each client action packet into a MantisImplant call for the sending player: the codec
 * reads one varint code, and the handler switches on it to toggle, slash, charge, release or
 * cancel. Codes other than CANCEL are dropped while DisabledNotice.blocked holds for that player,
 * and unknown codes fall to the empty default.
 */
package com.norlatix.mantis;

import com.norlatix.cyberware.DisabledNotice;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Server-side handling of the mantis blade action packet.
 */
public final class MantisPackets {
	public record Action(int action) implements CustomPacketPayload {
		public static final Type<Action> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "mantis_action"));

		public static final StreamCodec<ByteBuf, Action> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, Action::action, Action::new);

		@Override
		public Type<Action> type() { return TYPE; }
	}

	/**
	 * These codes are the whole wire protocol, so the sender and the switch below must agree on
	 * them.
	 */
	public static final int TOGGLE = 0;
	public static final int SLASH = 1;
	public static final int CHARGE = 2;
	public static final int RELEASE = 3;
	public static final int CANCEL = 4;

	public static void register(RegisterPayloadHandlersEvent event) {
		event.registrar("3").playToServer(Action.TYPE, Action.CODEC, (packet, context) -> {
			Player p = context.player();
			// cancelling is always allowed
			if (packet.action() != MantisPackets.CANCEL && DisabledNotice.blocked(p)) return;
			switch (packet.action()) {
				case TOGGLE -> MantisImplant.toggle(p);
				// Slashes with the player's main arm, so a left-handed player swings the left
				// blade.
				case SLASH -> MantisImplant.slash(p, p.getMainArm());
				case CHARGE -> MantisImplant.charge(p);
				case RELEASE -> MantisImplant.release(p);
				case CANCEL -> MantisImplant.cancel(p);
				default -> { }
			}
		});
	}

}
