/*
 * Derives a netrunner's RAM capacity, recovery rate, upload speed and quickhack critical rolls
 * from the active implants, reading every tunable from ImplantSettings with a fallback default.
 * Deck state is an immutable DeckState read with Netrunning.state(p) and replaced through
 * Netrunning.state(p, s), and each writer here copies all seven fields, changing only its own. The
 * camillo, reallocator and ice fields are cooldown counters: a trigger is armed only while its
 * counter is zero, firing sets it, and reduce counts it back down.
 */
package com.norlatix.netrunning;

import com.norlatix.config.ImplantSettings;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantCooldowns;
import com.norlatix.cyberware.QuantumTuner;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Typed views over implant synergy surfaces. */
public final class NetrunnerImplants {
	/**
	 * Returns 0 without an installed deck; otherwise base RAM plus each active implant's bonus
	 * minus the penalties, never below 1. With defaults and only EX_DISK and BIOCONDUCTOR active:
	 * 28 + 6 - 4 = 30.
	 */
	public static int maximum(Player p) {
		if (!Netrunning.installed(p)) return 0;
		return Math.max(1, ImplantSettings.istat("cyberdeck", "base_ram", 28)
				+ (Implant.EX_DISK.active(p) ? ImplantSettings.istat("ex_disk", "ram_bonus", 6) : 0)
				+ (Implant.RAM_UPGRADE.active(p) ? ImplantSettings.istat("ram_upgrade", "ram_bonus", 2) : 0)
				+ (Implant.MECHATRONIC_CORE.active(p) ? ImplantSettings.istat("mechatronic_core", "ram_bonus", 2) : 0)
				+ (Implant.MEMORY_BOOST.active(p) ? ImplantSettings.istat("memory_boost", "ram_bonus", 1) : 0)
				+ (Implant.CAMILLO_RAM_MANAGER.active(p) ? ImplantSettings.istat("camillo_ram_manager", "ram_bonus", 2) : 0)
				+ (Implant.RAM_REALLOCATOR.active(p) ? ImplantSettings.istat("ram_reallocator", "ram_bonus", 2) : 0)
				+ (Implant.SELF_ICE.active(p) ? ImplantSettings.istat("self_ice", "ram_bonus", 2) : 0)
				+ (Implant.RAM_RECOUP.active(p) ? ImplantSettings.istat("ram_recoup", "ram_bonus", 2) : 0)
				- (Implant.BIOCONDUCTOR.active(p) ? ImplantSettings.istat("bioconductor", "ram_penalty", 4) : 0)
				- (Implant.COX_2_CYBERSOMATIC_OPTIMIZER.active(p) ? ImplantSettings.istat("cox_2_cybersomatic_optimizer", "ram_penalty", 4) : 0));
	}
	/**
	 * Defaults give .5 per second, or .7 with RAM_UPGRADE; FEEN_X multiplies that while available
	 * RAM is under its threshold, so .7 becomes 2.45 below 7 RAM.
	 */
	public static double recovery(Player p) { double r = ImplantSettings.stat("cyberdeck", "ram_recovery_per_second", .5)
		+ (Implant.RAM_UPGRADE.active(p) ? ImplantSettings.stat("ram_upgrade", "ram_recovery_per_second", .2) : 0);
		if (Implant.FEEN_X.active(p) && Netrunning.available(p) < ImplantSettings.stat("feen_x", "ram_threshold", 7)) r *= ImplantSettings.stat("feen_x", "recovery_multiplier", 3.5);
		return r; }
	public static double uploadSpeed(Player p){ return Implant.EX_DISK.active(p)?ImplantSettings.stat("ex_disk", "upload_speed_multiplier", 1.35):1; }
	/**
	 * && binds tighter than ||, so this is (COX_2 and roll) or (BIOCONDUCTOR and roll). A COX_2
	 * chance of 1 or more crits without drawing a random number, and the bioconductor roll is
	 * drawn only when the COX_2 branch fails.
	 */
	public static boolean critical(Player p){ return Implant.COX_2_CYBERSOMATIC_OPTIMIZER.active(p) && (ImplantSettings.stat("cox_2_cybersomatic_optimizer", "quickhack_critical_chance", 1) >= 1 || p.getRandom().nextDouble() < ImplantSettings.stat("cox_2_cybersomatic_optimizer", "quickhack_critical_chance", 1)) || Implant.BIOCONDUCTOR.active(p) && p.getRandom().nextDouble() < ImplantSettings.stat("bioconductor", "quickhack_critical_chance", .35); }
	/**
	 * RAM in use is stored as debt, so recovering lowers debt. A negative amount counts as 0 and
	 * debt stops at 0, so debt 5 recovering 7 gives 0.
	 */
	public static void recover(Player p, double a) { if (Netrunning.usable(p)) Netrunning.state(p, Netrunning.state(p).debt(Math.max(0, Netrunning.state(p).debt()-Math.max(0,a)))); }
	public static void kill(Player p){ if (Implant.MEMORY_BOOST.active(p)) recover(p, ImplantSettings.stat("memory_boost", "ram_per_kill", 1)); }
	/**
	 * With the default fraction, 10 damage recovers 2 RAM.
	 */
	public static void recoup(Player p,float d){ if(Implant.RAM_RECOUP.active(p)) recover(p, d*ImplantSettings.stat("ram_recoup", "damage_to_ram_fraction", .2)); }
	/**
	 * Available RAM is read once, so both refills can fire in one call even after the first has
	 * raised RAM; state is re-read between them so the second subtracts from the already reduced
	 * debt. With a maximum of 30 and defaults, both trigger at 6 RAM or less, camillo clears 6
	 * debt and the reallocator 12.
	 */
	public static void thresholds(Player p){ if(!Netrunning.usable(p))return; double r=Netrunning.available(p); DeckState s=Netrunning.state(p); if(Implant.CAMILLO_RAM_MANAGER.active(p)&&r<=maximum(p)*ImplantSettings.stat("camillo_ram_manager", "low_ram_threshold_fraction", .2)&&s.camillo()==0){Netrunning.state(p,new DeckState(Math.max(0,s.debt()-maximum(p)*ImplantSettings.stat("camillo_ram_manager", "ram_refill_fraction", .2)),s.programs(),s.overclock(),s.cooldown(),QuantumTuner.duration(p,ImplantSettings.cooldown("camillo_ram_manager",1600)),s.reallocator(),s.ice()));ImplantCooldowns.fullyUsed(p,ResourceLocation.fromNamespaceAndPath("norlatix","camillo_ram_manager"));}s=Netrunning.state(p); if(Implant.RAM_REALLOCATOR.active(p)&&r<=maximum(p)*ImplantSettings.stat("ram_reallocator", "low_ram_threshold_fraction", .2)&&s.reallocator()==0){Netrunning.state(p,new DeckState(Math.max(0,s.debt()-maximum(p)*ImplantSettings.stat("ram_reallocator", "ram_refill_fraction", .4)),s.programs(),s.overclock(),s.cooldown(),s.camillo(),QuantumTuner.duration(p,ImplantSettings.cooldown("ram_reallocator",1700)),s.ice()));ImplantCooldowns.fullyUsed(p,ResourceLocation.fromNamespaceAndPath("norlatix","ram_reallocator"));}}
	public static boolean iceUp(Player p){ return Implant.SELF_ICE.active(p)&&Netrunning.state(p).ice()==0; }
	/**
	 * Consumes the ready self-ICE and notifies the player; when it returns false, state is left
	 * untouched.
	 */
	public static boolean block(Player p){if(!iceUp(p))return false; spendIce(p); Netrunning.message(p,"ice"); return true;}
	public static void spendIce(Player p){DeckState s=Netrunning.state(p); Netrunning.state(p,new DeckState(s.debt(),s.programs(),s.overclock(),s.cooldown(),s.camillo(),s.reallocator(),QuantumTuner.duration(p,ImplantSettings.cooldown("self_ice",400)))); ImplantCooldowns.fullyUsed(p,ResourceLocation.fromNamespaceAndPath("norlatix","self_ice"));}
	// kind: 0 deck cooldown, 1 camillo, 2 reallocator, anything else self-ICE
	public static int remaining(Player p,int kind){DeckState s=Netrunning.state(p); return kind==0?s.cooldown():kind==1?s.camillo():kind==2?s.reallocator():s.ice();}
	/**
	 * Subtracts ticks from one counter, clamped at 0. Here kind 3 selects self-ICE, so kinds
	 * outside 0 to 3 change nothing.
	 */
	public static void reduce(Player p,int kind,int ticks){DeckState s=Netrunning.state(p); Netrunning.state(p,new DeckState(s.debt(),s.programs(),s.overclock(),kind==0?Math.max(0,s.cooldown()-ticks):s.cooldown(),kind==1?Math.max(0,s.camillo()-ticks):s.camillo(),kind==2?Math.max(0,s.reallocator()-ticks):s.reallocator(),kind==3?Math.max(0,s.ice()-ticks):s.ice()));}
}
