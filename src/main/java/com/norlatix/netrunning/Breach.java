/*
 * Runs a timed grid-picking puzzle that a caster must solve before a quickhack lands on another
 * player or on a block position. start or startDevice builds a Puzzle, stores the session in a
 * per-level map keyed by the caster's UUID, and sends the puzzle to that caster. After that, pick
 * handles each chosen cell, and the server-tick handler counts the timer down and ends sessions
 * whose caster, target or device no longer qualifies. Every normal ending goes through finish,
 * which removes the session, reports the result to the caster, and then applies the hack, a
 * backlash or the victim's defence.
 */
package com.norlatix.netrunning;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "norlatix")
public final class Breach {
	/**
	 * QUIT is the cell value a client sends to give up, and pick turns it into FAILED; the other
	 * four values are results carried in state packets.
	 */
	public static final int QUIT = -1, RUNNING = 0, SOLVED = 1, FAILED = 2, CANCELLED = 3;

	private static final int SIZE = 6, BUFFER = 6, LENGTH = 4, SECONDS = 15;

	/**
	 * Keyed by level and then by caster UUID, so a caster has at most one breach per level and a
	 * new start replaces the old one; the weak level keys let a dropped level's sessions go with
	 * it.
	 */
	private static final Map<ServerLevel, Map<UUID, Breach>> ACTIVE = new WeakHashMap<>();

	private final UUID target;

	private final BlockPos device;

	private final Quickhack hack;

	private final Puzzle puzzle;

	private final List<Integer> picks = new ArrayList<>();

	/**
	 * Remaining ticks, with -1 meaning the clock has not started; pick starts it on the first
	 * accepted cell, and tick only counts down positive values.
	 */
	private int ticks = -1;

	private Breach(UUID target, BlockPos device, Quickhack hack, Puzzle puzzle) {
		this.target = target;
		this.device = device;
		this.hack = hack;
		this.puzzle = puzzle;
	}

	/**
	 * The grid holds size*size indices into CODES in row-major order, so cell = row*size + column;
	 * sequence holds the indices the player must pick in order, and buffer caps the number of
	 * picks.
	 */
	public record Puzzle(int size, byte[] grid, byte[] sequence, int buffer, int seconds) {
		private static final String[] CODES = {"1C", "55", "7A", "BD", "E9"};

		public static final StreamCodec<ByteBuf, Puzzle> CODEC = StreamCodec.composite(ByteBufCodecs.VAR_INT, Puzzle::size,
		    ByteBufCodecs.BYTE_ARRAY, Puzzle::grid, ByteBufCodecs.BYTE_ARRAY, Puzzle::sequence, ByteBufCodecs.VAR_INT,
		    Puzzle::buffer, ByteBufCodecs.VAR_INT, Puzzle::seconds, Puzzle::new);

		static Puzzle generate(RandomSource random) {
			byte[] grid = new byte[SIZE * SIZE];
			for (int i = 0; i < grid.length; i++) {
				grid[i] = (byte) random.nextInt(CODES.length);
			}

			Puzzle puzzle = new Puzzle(SIZE, grid, new byte[LENGTH], BUFFER, SECONDS);

			// Walk a legal path so the target sequence is always solvable
			ArrayList<Integer> path = new ArrayList<>();
			while (path.size() < BUFFER) {
				int cell = random.nextInt(grid.length);
				if (puzzle.allowed(path, cell)) {
					path.add(cell);
				}
			}

			// Chooses which window of the legal path becomes the target; with BUFFER 6 and LENGTH
			// 4 the start is 0, 1 or 2, so the sequence always fits in the buffer.
			int start = random.nextInt(BUFFER - LENGTH + 1);
			for (int i = 0; i < LENGTH; i++) {
				puzzle.sequence[i] = grid[path.get(start + i)];
			}

			return puzzle;
		}

		public String cell(int cell) {
			return CODES[this.grid[cell]];
		}

		public String step(int index) {
			return CODES[this.sequence[index]];
		}

		/**
		 * Returns the row or column the next pick must lie in: row 0 before any pick, then the
		 * last pick's column after an odd count and its row after an even count. For example,
		 * after [3] it is column 3 % 6 = 3, and after [3, 15] it is row 15 / 6 = 2.
		 */
		public int line(List<Integer> picks) {
			if (picks.isEmpty()) {
				return 0;
			}

			int last = picks.getLast();
			return picks.size() % 2 == 0 ? last / this.size : last % this.size;
		}

		public boolean rowTurn(List<Integer> picks) {
			return picks.size() % 2 == 0;
		}

		public boolean allowed(List<Integer> picks, int cell) {
			// Rejects out-of-range cells, a full buffer and repeated cells, so the same cell
			// cannot be reused on a later row or column.
			if (cell < 0 || cell >= this.grid.length || picks.size() >= this.buffer || picks.contains(cell)) {
				return false;
			}

			return (rowTurn(picks) ? cell / this.size : cell % this.size) == line(picks);
		}

		// Length of the longest tail of the picks that matches the start of the sequence
		public int matched(List<Integer> picks) {
			int n = picks.size();

			// Tries the longest possible tail first, so a partial match survives a wrong pick only
			// if the newest picks restart the sequence. For example, with sequence codes A B C D
			// and picked codes X A B, the result is 2.
			for (int k = Math.min(n, this.sequence.length); k > 0; k--) {
				int i = 0;
				while (i < k && this.grid[picks.get(n - k + i)] == this.sequence[i]) {
					i++;
				}
				if (i == k) {
					return k;
				}
			}

			return 0;
		}

		public int result(List<Integer> picks) {
			int matched = matched(picks);
			if (matched == this.sequence.length) {
				return SOLVED;
			}

			// Fails as soon as the empty slots cannot finish the sequence; with buffer 6, four
			// picks and one matched code, 2 < 3 gives FAILED.
			return this.buffer - picks.size() < this.sequence.length - matched ? FAILED : RUNNING;
		}
	}

	private static Map<UUID, Breach> sessions(ServerLevel level) {
		return ACTIVE.computeIfAbsent(level, ignored -> new HashMap<>());
	}

	public static boolean running(Player p) {
		return p.level() instanceof ServerLevel level && sessions(level).containsKey(p.getUUID());
	}

	static void start(ServerPlayer caster, Player victim, Quickhack hack) {
		open(caster, new Breach(victim.getUUID(), null, hack, Puzzle.generate(caster.getRandom())));
		Netrunning.message(victim, "breaching");
	}

	static void startDevice(ServerPlayer caster, BlockPos device, Quickhack hack) {
		open(caster, new Breach(null, device.immutable(), hack, Puzzle.generate(caster.getRandom())));
	}

	private static void open(ServerPlayer caster, Breach breach) {
		sessions(caster.serverLevel()).put(caster.getUUID(), breach);
		PacketDistributor.sendToPlayer(caster, new NetrunningPackets.BreachOpen(breach.puzzle),
		    new CustomPacketPayload[0]);
	}

	public static void pick(ServerPlayer p, int cell) {
		ServerLevel level = p.serverLevel();
		Breach breach = sessions(level).get(p.getUUID());
		if (breach == null) {
			return;
		}
		// Giving up counts as a failure, so finish still applies backlash or the victim's defence.
		if (cell == QUIT) {
			breach.finish(level, p, FAILED);
			return;
		}

		// An illegal cell is ignored, but the current state is still sent back below, which keeps
		// the client in step with the server.
		if (breach.puzzle.allowed(breach.picks, cell)) {
			breach.picks.add(cell);
			if (breach.ticks < 0) {
				// The tick handler counts 20 ticks per second, so 15 seconds is 300 ticks.
				breach.ticks = breach.puzzle.seconds() * 20;
			}
		}

		int result = breach.puzzle.result(breach.picks);
		if (result == RUNNING) {
			breach.send(p, RUNNING);
		} else {
			breach.finish(level, p, result);
		}
	}

	@SubscribeEvent
	public static void tick(ServerTickEvent.Post event) {
		for (ServerLevel level : event.getServer().getAllLevels()) {
			Map<UUID, Breach> sessions = ACTIVE.get(level);
			if (sessions == null || sessions.isEmpty()) {
				continue;
			}

			// Iterates over a copy because finish and the branch below remove entries from this
			// map during the loop.
			for (UUID id : List.copyOf(sessions.keySet())) {
				Breach breach = sessions.get(id);
				// The caster is no longer a player in this level, for example after leaving it or
				// logging out; the session is dropped without finish, so no hack or backlash is
				// applied, and the caster only gets CANCELLED if still online.
				if (!(level.getEntity(id) instanceof ServerPlayer caster)) {
					sessions.remove(id);
					ServerPlayer online = event.getServer().getPlayerList().getPlayer(id);
					if (online != null) {
						breach.send(online, CANCELLED);
					}
					continue;
				}

				if (!breach.valid(level, caster)) {
					breach.finish(level, caster, CANCELLED);
				} else if (breach.ticks > 0 && --breach.ticks == 0) {
					breach.finish(level, caster, FAILED);
				}
			}
		}
	}

	private void send(ServerPlayer p, int result) {
		PacketDistributor.sendToPlayer(p,
		    new NetrunningPackets.BreachState(List.copyOf(this.picks), this.ticks, result), new CustomPacketPayload[0]);
	}

	private boolean valid(ServerLevel level, ServerPlayer caster) {
		if (!Netrunning.usable(caster)) {
			return false;
		}
		if (this.device != null) {
			return level.isLoaded(this.device) && DeviceHacks.applicable(level, this.device, this.hack);
		}
		return level.getEntity(this.target) instanceof Player victim && victim.isAlive();
	}

	private void finish(ServerLevel level, ServerPlayer caster, int result) {
		sessions(level).remove(caster.getUUID());
		// Checked again because a solve or failure from pick can come after the target or device
		// stopped qualifying since the last tick; in that case nothing is applied.
		if (!valid(level, caster)) {
			result = CANCELLED;
		}

		send(caster, result);
		if (result == CANCELLED) {
			return;
		}

		if (this.device != null) {
			if (result == SOLVED) {
				Netrunning.uploadDevice(caster, this.device, this.hack);
			} else {
				Netrunning.backlash(caster);
			}
			return;
		}

		// For a player target, valid has just confirmed the victim is present and alive, so this
		// lookup finds them.
		if (level.getEntity(this.target) instanceof Player victim) {
			if (result == SOLVED) {
				NetrunnerImplants.spendIce(victim);
				Netrunning.message(victim, "breached");
				Netrunning.upload(caster, victim, this.hack, true);
			} else {
				Netrunning.defend(victim, caster);
			}
		}
	}
}
