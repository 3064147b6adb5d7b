/*
 * Network state of the wire: whether it is deployed, the stroke counter and an action code. The
 * codec writes the boolean and then the two varints in that order.
 */
package com.norlatix.monowire;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record MonowireState(boolean deployed, int stroke, int action) {
	public static final int IDLE = 0, LASH = 1, CHARGE = 2, CROSS = 3;
	public static final MonowireState RETRACTED = new MonowireState(false, IDLE, IDLE);

	public static final StreamCodec<ByteBuf, MonowireState> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL, MonowireState::deployed,
			ByteBufCodecs.VAR_INT, MonowireState::stroke,
			ByteBufCodecs.VAR_INT, MonowireState::action,
			MonowireState::new
	);

	/**
	 * Keeps the deployed flag and replaces the stroke and action.
	 */
	public MonowireState with(int stroke, int action) {
		return new MonowireState(deployed, stroke, action);
	}
}
