/*
 * Dispatches a player's arm-implant input to the mantis blades, monowire, projectile launcher or
 * gorilla arms. Each of toggle, act, charge and release returns at once on the client or when
 * DisabledNotice.blocked holds. For act, charge and release, at most one implant on the given side
 * handles the input, chosen in a fixed order.
 */
package com.norlatix.cyberware;

import com.norlatix.compat.guns.GunCyberware;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.monowire.MonowireCombat;
import com.norlatix.monowire.MonowireImplant;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

/** Routes deploy and attack input to whichever arm implant is deployed. */
public final class ArmControls {
	public static boolean deployable(Player p) {
		// Gorilla arms count as installed through ArmImplants.gorilla, while the deployed checks
		// ask GorillaCombat.
		return MantisImplant.installed(p) || ProjectileLauncher.installed(p) || MonowireImplant.installed(p) || ArmImplants.gorilla(p);
	}

	public static boolean anyDeployed(Player p) {
		return MantisImplant.deployed(p) || ProjectileLauncher.deployed(p) || MonowireImplant.deployed(p) || GorillaCombat.deployed(p);
	}

	public static boolean deployedOn(Player p, HumanoidArm side) {
		if (MantisImplant.deployed(p, side)) return true;
		if (MonowireImplant.deployed(p, side)) return true;
		return ProjectileLauncher.deployed(p, side) || GorillaCombat.deployed(p, side);
	}

	public static HumanoidArm armFor(Player p, boolean attack) {
		// Attacks use the main arm, other actions the off arm.
		return attack ? p.getMainArm() : p.getMainArm().getOpposite();
	}

	public static void toggle(Player p) {
		if (p.level().isClientSide() || DisabledNotice.blocked(p)) return;
		// A toggle while anything is out retracts everything rather than deploying the rest.
		if (anyDeployed(p)) { ArmImplants.retractAll(p); return; }
		// Deployment is refused while a gun is held, and the player gets an action-bar message
		// instead.
		if (GunCyberware.holdingGun(p)) {
			p.displayClientMessage(Component.translatable("message.norlatix.guns_away"), true);
			return;
		}
		MantisImplant.toggle(p);
		if (ProjectileLauncher.installed(p)) ProjectileLauncher.toggle(p);
		if (MonowireImplant.installed(p)) MonowireCombat.toggle(p);
		GorillaCombat.deploy(p);
	}

	public static void act(Player p, HumanoidArm side, int target) {
		if (p.level().isClientSide() || DisabledNotice.blocked(p)) return;
		// The order sets precedence when several implants share a side: mantis first, then
		// monowire, launcher and gorilla. The target value is used only by the gorilla punch.
		if (MantisImplant.deployed(p, side)) MantisImplant.slash(p, side);
		else if (MonowireImplant.deployed(p, side)) MonowireCombat.attack(p, side);
		else if (ProjectileLauncher.deployed(p, side)) ProjectileLauncher.fire(p, side);
		else if (GorillaCombat.deployed(p, side)) GorillaCombat.punch(p, side, target);
	}

	public static void charge(Player p, HumanoidArm side) {
		if (p.level().isClientSide() || DisabledNotice.blocked(p)) return;
		// Mantis blades take no charge or release, and the monowire calls take no side.
		if (MonowireImplant.deployed(p, side)) MonowireCombat.charge(p);
		else if (ProjectileLauncher.deployed(p, side)) ProjectileLauncher.charge(p, side);
		else if (GorillaCombat.deployed(p, side)) GorillaCombat.charge(p, side);
	}

	public static void release(Player p, HumanoidArm side, int target) {
		if (p.level().isClientSide() || DisabledNotice.blocked(p)) return;
		if (MonowireImplant.deployed(p, side)) MonowireCombat.release(p);
		else if (ProjectileLauncher.deployed(p, side)) ProjectileLauncher.release(p, side);
		else if (GorillaCombat.deployed(p, side)) GorillaCombat.release(p, side, target);
	}

	public static void cancel(Player p, HumanoidArm side) {
		if (p.level().isClientSide()) return;
		// Calls all three cancel handlers without checking which one is deployed or whether
		// DisabledNotice blocks the player.
		MonowireCombat.cancel(p);
		ProjectileLauncher.cancel(p, side);
		GorillaCombat.cancel(p, side);
	}
}
