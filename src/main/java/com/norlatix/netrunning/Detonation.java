/*
 * Sets off explosives for a player: entities (creepers, primed TNT, TNT minecarts, end crystals,
 * contraptions carrying TNT, and creatures holding an explosive), and blocks (TNT, and beds in
 * dimensions where beds do not work). applicable and explosive are the checks, and entity and
 * block perform the detonation, both casting the level to ServerLevel so they must run on the
 * server. carried picks the charge a living entity holds, and tnt finds a TNT block inside a
 * contraption. Explosions from explode use a damage source tied to the player.
 */
package com.norlatix.netrunning;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

public final class Detonation {
	/**
	 * Links an item tag under norlatix:explosives/ to the explosion power used when an item in
	 * that tag is detonated.
	 */
	private record Tier(TagKey<Item> tag, float power) {
		Tier(String name, float power) {
			this(TagKey.create(Registries.ITEM,
			    ResourceLocation.fromNamespaceAndPath("norlatix", "explosives/" + name)), power);
		}
	}

	/**
	 * Listed from strongest to weakest; carried relies on this order to choose the strongest
	 * charge.
	 */
	private static final List<Tier> TIERS = List.of(new Tier("huge", 6), new Tier("large", 4),
	    new Tier("medium", 3), new Tier("small", 2));

	private record Charge(ItemStack stack, float power, boolean fire, Level.ExplosionInteraction interaction) {}

	public static boolean applicable(Entity target) {
		if (target instanceof Creeper || target instanceof PrimedTnt || target instanceof MinecartTNT
		    || target instanceof EndCrystal) {
			return true;
		}
		if (target instanceof AbstractContraptionEntity contraption) {
			return tnt(contraption) != null;
		}
		// On the client, any player counts as a target; on the server, a player only qualifies
		// through carried below.
		if (target instanceof Player && target.level().isClientSide()) {
			return true;
		}
		return target instanceof LivingEntity living && carried(living) != null;
	}

	public static boolean entity(Player p, Entity target) {
		ServerLevel level = (ServerLevel) target.level();
		switch (target) {
			case Creeper creeper -> creeper.ignite();
			case PrimedTnt tnt -> tnt.setFuse(1);
			case MinecartTNT cart -> cart.primeFuse();
			// Causes an end crystal to explode by dealing 1 damage to it, with the player recorded
			// as the attacker.
			case EndCrystal crystal -> crystal.hurt(level.damageSources().playerAttack(p), 1);
			case AbstractContraptionEntity contraption -> {
				BlockPos local = tnt(contraption);
				if (local == null) {
					return false;
				}
				// Removes the TNT from the contraption first, so the same block cannot be
				// detonated again, then explodes at that block's center converted to world
				// coordinates.
				contraption.setBlock(local,
				    new StructureTemplate.StructureBlockInfo(local, Blocks.AIR.defaultBlockState(), null));
				explode(level, p, contraption.toGlobalVector(Vec3.atCenterOf(local), 1), 4, false,
				    Level.ExplosionInteraction.TNT);
			}
			default -> {
				if (!(target instanceof LivingEntity living)) {
					return false;
				}

				Charge charge = carried(living);
				if (charge == null) {
					return false;
				}
				// Uses up one item from the stack that was found, then explodes at half the
				// target's bounding-box height.
				charge.stack.shrink(1);
				explode(level, p, target.position().add(0, target.getBbHeight() * 0.5, 0), charge.power, charge.fire,
				    charge.interaction);
			}
		}

		return true;
	}

	public static boolean explosive(Level level, BlockState state) {
		return state.getBlock() instanceof TntBlock || state.getBlock() instanceof BedBlock && !level.dimensionType().bedWorks();
	}

	public static boolean block(Player p, BlockPos pos) {
		ServerLevel level = (ServerLevel) p.level();
		BlockState state = level.getBlockState(pos);
		if (state.getBlock() instanceof TntBlock) {
			// Primes the TNT with the player as igniter, then removes the block so it does not
			// remain next to the primed TNT.
			state.onCaughtFire(level, pos, null, p);
			level.removeBlock(pos, false);
			return true;
		}

		if (state.getBlock() instanceof BedBlock && !level.dimensionType().bedWorks()) {
			Direction facing = state.getValue(BedBlock.FACING);
			// A bed's FACING points from foot to head, so a foot position steps once along it to
			// reach the head.
			BlockPos head = state.getValue(BedBlock.PART) == BedPart.HEAD ? pos : pos.relative(facing);
			level.removeBlock(head, false);
			BlockPos foot = head.relative(facing.getOpposite());
			// The foot is only removed if it is the same bed block, so an unrelated block behind a
			// broken bed stays.
			if (level.getBlockState(foot).is(state.getBlock())) {
				level.removeBlock(foot, false);
			}

			Vec3 center = head.getCenter();
			// Explodes with power 5 and fire at the head's center, using the bad-respawn-point
			// damage source.
			level.explode(null, level.damageSources().badRespawnPointExplosion(center), null, center, 5, true,
			    Level.ExplosionInteraction.BLOCK);
			return true;
		}

		return false;
	}

	private static void explode(ServerLevel level, Player p, Vec3 at, float power, boolean fire,
	    Level.ExplosionInteraction interaction) {
		level.explode(null, level.damageSources().explosion(null, p), null, at.x, at.y, at.z, power, fire, interaction);
	}

	/**
	 * Returns the contraption-local position of a TNT block, or null when there is no contraption
	 * or it has no TNT; with several TNT blocks, the map's iteration order decides which one is
	 * chosen.
	 */
	private static BlockPos tnt(AbstractContraptionEntity contraption) {
		Contraption c = contraption.getContraption();
		if (c == null) {
			return null;
		}
		for (Map.Entry<BlockPos, StructureTemplate.StructureBlockInfo> e : c.getBlocks().entrySet()) {
			if (e.getValue().state().getBlock() instanceof TntBlock) {
				return e.getKey();
			}
		}
		return null;
	}

	// Strongest tagged explosive first, fire charges only as a fallback
	private static Charge carried(LivingEntity living) {
		// Every equipment slot is scanned, and for players the whole inventory as well, so a
		// charge is found wherever it is carried.
		ArrayList<ItemStack> stacks = new ArrayList<>();
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			stacks.add(living.getItemBySlot(slot));
		}
		if (living instanceof Player player) {
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				stacks.add(player.getInventory().getItem(i));
			}
		}

		for (Tier tier : TIERS) {
			for (ItemStack stack : stacks) {
				if (!stack.isEmpty() && stack.is(tier.tag)) {
					// End crystal items explode with BLOCK interaction; other tagged items use TNT
					// interaction, and none of them start fires.
					return new Charge(stack, tier.power, false,
					    stack.is(Items.END_CRYSTAL) ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.TNT);
				}
			}
		}

		for (ItemStack stack : stacks) {
			if (stack.is(Items.FIRE_CHARGE)) {
				// A fire charge gives a weak explosion of power 1 that does start fires and uses
				// MOB interaction.
				return new Charge(stack, 1, true, Level.ExplosionInteraction.MOB);
			}
		}

		return null;
	}
}
