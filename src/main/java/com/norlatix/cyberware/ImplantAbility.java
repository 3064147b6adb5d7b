/*
 * Lists the abilities the activation wheel can fire and, for each, decides whether it is offered,
 * what icon and label it shows, and what firing it does. installed() reads several implant and
 * netrunning checks. icon() supplies the stack that label() falls back to for abilities without
 * their own translation key. activate() gates on several conditions before dispatching to each
 * ability's handler.
 */
package com.norlatix.cyberware;

import com.norlatix.netrunning.Netrunning;
import com.norlatix.sandevistan.Sandevistan;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * What the activation wheel can fire.
 */
public enum ImplantAbility {
    BLOOD_PUMP,
    SANDEVISTAN,
    ARM_IMPLANT,
    OPTICAL_CAMO,
    OPTICAL_SCAN,
    BERSERK,
    SUPERHERO_LANDING,
    OVERCLOCK,
    NIGHT_VISION;

    /**
     * The name the wheel shows: a translation key for abilities that aren't a single implant,
     * otherwise the icon item's own name.
     */
    public Component label(Player player) {
        // Only OVERCLOCK, OPTICAL_SCAN, NIGHT_VISION and SUPERHERO_LANDING have fixed translation
        // keys; the rest take their name from icon(), so their label follows whichever implant is
        // installed.
        if (this == OVERCLOCK) return Component.translatable("ability.norlatix.overclock");
        if (this == OPTICAL_SCAN) return Component.translatable("screen.norlatix.wheel.scanner");
        if (this == NIGHT_VISION) return Component.translatable("screen.norlatix.wheel.night_vision");
        if (this == SUPERHERO_LANDING) return Component.translatable("screen.norlatix.wheel.superhero_landing");
        return icon(player).getHoverName();
    }

    public boolean installed(Player player) {
        // A switch expression with no default case, so any new constant needs a case here before
        // the code compiles.
        return switch (this) {
            case BLOOD_PUMP -> InventoryImplants.hasBloodPump(player);
            case SANDEVISTAN -> SandevistanImplant.active(player);
            case ARM_IMPLANT -> ArmControls.deployable(player);
            case OPTICAL_CAMO -> Implant.OPTICAL_CAMO.active(player);
            // Scanner and night vision share one test: both are offered whenever optics are
            // present.
            case OPTICAL_SCAN, NIGHT_VISION -> ImplantEffects.hasOptics(player);
            case BERSERK -> Implant.ZETATECH_BERSERK.active(player);
            // SUPERHERO_LANDING is offered only while Berserk is running, not merely installed.
            case SUPERHERO_LANDING -> ZetatechBerserk.active(player);
            case OVERCLOCK -> Netrunning.usable(player) || Netrunning.needsOptics(player);
        };
    }

    /** The item the wheel draws for this ability. */
    public ItemStack icon(Player player) {
        return switch (this) {
            case BLOOD_PUMP -> CyberwareItems.BLOOD_PUMP.toStack();
            case SANDEVISTAN -> SandevistanImplant.find(player, CyberwareItems.SANDEVISTAN.get());
            case ARM_IMPLANT -> {
                // A predicate that accepts every implant finds whichever arm has one; with none,
                // the icon is an empty stack.
                HumanoidArm side = ArmImplants.sideOf(player, implant -> true);
                yield side == null ? ItemStack.EMPTY
                        : ArmImplants.get(player, side).item();
            }
            case OPTICAL_CAMO -> Implant.OPTICAL_CAMO.stack();
            case OPTICAL_SCAN, NIGHT_VISION -> {
                var optic = KiroshiOptics.installed(player);
                // Falls back to the base Kiroshi stack so the optics abilities always show an item
                // icon.
                yield (optic == null ? Implant.KIROSHI_OPTICS : optic).stack();
            }
            case BERSERK, SUPERHERO_LANDING -> Implant.ZETATECH_BERSERK.stack();
            case OVERCLOCK -> CyberwareItems.CYBERDECK.toStack();
        };
    }

    public void activate(Player player) {
        // Checks run in order: disabled notice, operating permission, installed(), then the
        // netrunning flag; any failure makes the activation a silent no-op.
        if (DisabledNotice.blocked(player)) return;
        // Netrunning flag bit 4 suppresses every ability.
        if (!Installing.canOperate(player) || !installed(player) || (Netrunning.flags(player) & 4) != 0) {
            return;
        }
        switch (this) {
            case BLOOD_PUMP -> BloodPump.activate(player);
            case SANDEVISTAN -> {
                // Server side only.
                if (player instanceof ServerPlayer sp) {
                    Sandevistan.toggle(sp);
                }
            }
            case ARM_IMPLANT -> ArmControls.toggle(player);
            case OPTICAL_CAMO -> ImplantEffects.activateCamo(player);
            case OPTICAL_SCAN -> ImplantEffects.toggleScan(player);
            case BERSERK -> ZetatechBerserk.toggle(player);
            case SUPERHERO_LANDING -> ZetatechBerserk.land(player);
            case OVERCLOCK -> Netrunning.overclock(player);
            case NIGHT_VISION -> ImplantEffects.toggleNightVision(player);
        }
    }
}
