package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbState;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.mantis.MantisState;
import com.norlatix.monowire.MonowireCombat;
import com.norlatix.monowire.MonowireImplant;
import com.norlatix.monowire.MonowireState;
import com.norlatix.netrunning.Netrunning;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentTarget;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Shared plumbing for everything fitted to the arms: attribute and held-item
 * handling for strikes, and the common rules that hold arm implants off.
 */
@EventBusSubscriber(modid = "norlatix")
public final class ArmHardware {

    /**
     * Id of the transient bonus that bareAttribute adds to its own copy. It is removed from the
     * copy first, so one copied over from the player's instance is never counted twice.
     */
    public static final ResourceLocation STRIKE_BONUS = ResourceLocation.fromNamespaceAndPath("norlatix", "arm_strike");

    /** What a bare arm strikes for before any weapon is considered. */
    private static final double PLAYER_ATTACK_DAMAGE = 1.0;

    /**
     * State of one running arm action: the level it started in, its age, the
     * ticks left, the input buffer and the charge (-1 when not charging).
     */
    public static class Session {
        public final net.minecraft.world.level.Level level;
        public int age;
        public int remaining;
        public int buffer;
        public int charge = -1;

        public Session(Player player) {
            this.level = player.level();
        }
    }

    /** Sessions per player and arm; a player's entry is dropped once both arms are empty. */
    public static final class Sessions<S extends Session> {
        /**
         * Keyed weakly by player, so a player who is gone is not kept alive by a leftover session.
         */
        private final Map<Player, Session[]> sessions = new WeakHashMap<>();

        @SuppressWarnings("unchecked")
        public S get(Player player, HumanoidArm side) {
            Session[] s = sessions.get(player);
            // The unchecked cast holds because set is the only method that stores sessions, and it
            // takes an S.
            return s == null ? null : (S) s[side.ordinal()];
        }

        public void set(Player player, HumanoidArm side, S session) {
            Session[] s = sessions.computeIfAbsent(player, p -> new Session[2]);
            s[side.ordinal()] = session;
            // Setting null for a player with no entry creates the array and drops it again at
            // once. The map therefore never holds an all-empty entry.
            if (s[0] == null && s[1] == null) sessions.remove(player);
        }

        /** Whether the right arm's session is charging. */
        public boolean charging(Player player) {
            S s = get(player, HumanoidArm.RIGHT);
            return s != null && s.charge >= 0;
        }

        /** Clears the input buffer of both arms. */
        public void clearBuffers(Player player) {
            Session[] s = sessions.get(player);
            if (s != null) {
                for (Session session : s) if (session != null) session.buffer = 0;
            }
        }

        /** Buffers the next input on this session for the given ticks, dropping any other buffer. */
        public void queue(Player player, S session, int bufferTicks) {
            clearBuffers(player);
            // One extra tick covers the first decrement. For example, queue with 2 sets 3, which
            // stays positive until the third tickBuffers call.
            session.buffer = bufferTicks + 1;
        }

        public void tickBuffers(Player player) {
            Session[] s = sessions.get(player);
            if (s == null) return;
            for (Session session : s) {
                if (session != null && session.buffer > 0) session.buffer--;
            }
        }
    }

    /**
     * Recharge ticks per player and arm; a player's entry is dropped once both
     * arms are ready.
     */
    public static final class Cooldowns {
        private final Map<Player, int[]> cooldowns = new WeakHashMap<>();

        public int get(Player player, HumanoidArm side) {
            int[] c = cooldowns.get(player);
            return c == null ? 0 : c[side.ordinal()];
        }

        public int max(Player player) {
            return Math.max(get(player, HumanoidArm.LEFT), get(player, HumanoidArm.RIGHT));
        }

        public void set(Player player, HumanoidArm side, int ticks) {
            int[] c = cooldowns.computeIfAbsent(player, p -> new int[2]);
            // Clamped at zero, so reduce can subtract more than is left without going negative.
            c[side.ordinal()] = Math.max(0, ticks);
            if (c[0] == 0 && c[1] == 0) cooldowns.remove(player);
        }

        /** Shortens both arms' recharge; only on the server. */
        public void reduce(Player player, int ticks) {
            // Recharge is only shortened on the server.
            if (player.level().isClientSide()) return;
            // A negative amount is treated as zero, so reduce never lengthens a recharge.
            for (HumanoidArm side : HumanoidArm.values()) {
                set(player, side, get(player, side) - Math.max(0, ticks));
            }
        }

        public void tick(Player player) {
            int[] c = cooldowns.get(player);
            if (c == null) return;
            for (int i = 0; i < 2; i++) {
                if (c[i] > 0) c[i]--;
            }
            if (c[0] == 0 && c[1] == 0) cooldowns.remove(player);
        }
    }

    /**
     * The player's value of the attribute without the modifiers of held items,
     * plus the given bonus.
     */
    public static double bareAttribute(Player player, Holder<Attribute> type, double bonus) {
        // The copy has a no-op update callback, so removing and adding modifiers here never
        // touches the player's own attribute.
        AttributeInstance copy = new AttributeInstance(type, a -> {});
        copy.replaceFrom(player.getAttribute(type));
        // Clear any previous temp modifiers from MY bonus
        copy.removeModifier(STRIKE_BONUS);
        // Remove modifiers from any equipped weapon
        for (EquipmentSlot slot : List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)) {
            // Every attribute modifier a held item would grant in its slot is removed from the
            // copy by id. The player's other modifiers stay.
            player.getItemBySlot(slot).forEachModifier(slot, (attribute, modifier) -> {
                if (attribute.equals(type)) copy.removeModifier(modifier.id());
            });
        }
        // Add my bonus as a temp modifier
        if (bonus != 0) copy.addTransientModifier(new AttributeModifier(STRIKE_BONUS, bonus, AttributeModifier.Operation.ADD_VALUE));
        return copy.getValue();
    }

    /**
     * What an arm blow lands for: the given damage in place of the bare base
     * damage, with the player's own attack modifiers but none from held items.
     */
    public static float strikeDamage(Player player, float damage) {
        // The given damage replaces the bare 1.0 that the attribute already counts. Damage 6 adds
        // a bonus of 5, so with no other modifiers the result is 6.
        return (float) bareAttribute(player, Attributes.ATTACK_DAMAGE, damage - PLAYER_ATTACK_DAMAGE);
    }

    /**
     * Runs the hit with the weapon put in the selected hotbar slot, and puts the
     * held item back afterwards unless the slot was changed meanwhile.
     */
    public static boolean withWeapon(Player player, ItemStack weapon, BooleanSupplier hit) {
        net.minecraft.core.NonNullList<ItemStack> items = player.getInventory().items;
        int slot = player.getInventory().selected;
        ItemStack held = items.get(slot);
        // The weapon stands in the selected slot only while hit runs, so the attack reads it as
        // the held item.
        items.set(slot, weapon);
        try {
            return hit.getAsBoolean();
        } finally {
            // The comparison is by identity. If the hit put a different stack in the slot, that
            // stack is kept. The finally block also restores the held item when hit throws.
            if (items.get(slot) == weapon) items.set(slot, held);
        }
    }

    /**
     * Runs the post-attack enchantment effects of the implants, on the server only.
     */
    public static void afterHit(Player player, net.minecraft.world.entity.Entity target, DamageSource source, ItemStack... implants) {
        // Enchantment post-attack effects need a ServerLevel, so on the client nothing runs.
        if (!(player.level() instanceof ServerLevel level)) return;
        for (ItemStack implant : implants) {
            EnchantmentHelper.runIterationOnItem(implant, EquipmentSlot.MAINHAND, player, (enchantment, enchantLevel, item) -> {
                enchantment.value().doPostAttack(level, enchantLevel, item, EnchantmentTarget.ATTACKER, target, source);
            });
        }
    }

    /**
     * Installs the matching item held in the main hand, else the off hand. With
     * needsArm, the target arm and its hand have to be present.
     */
    public static boolean installHeld(Player player, java.util.function.Predicate<ItemStack> item, boolean needsArm) {
        if (!Installing.canOperate(player)) return false;
        // The main hand is used when it matches. Otherwise the off hand is used, and the re-test
        // below rejects it if it does not match either.
        var hand = item.test(player.getMainHandItem()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack held = player.getItemInHand(hand);
        if (!item.test(held)) return false;
        HumanoidArm side = ArmImplants.installSide(player, held, hand);
        LimbState body = LimbAttachments.get(player);
        // Both the arm and its hand must be present, since the implant acts through the hand.
        if (needsArm && (body.isMissing(ArmImplants.part(side)) || body.isMissing(ArmImplants.handPart(side)))) {
            return false;
        }
        if (!ArmImplants.canPlace(held, side)) return false;
        ArmImplants.place(player, side, held);
        return true;
    }

    /**
     * Whether the item is fitted on this arm of a living, non-spectating player
     * whose body, arm and hand on that side are all present.
     */
    public static boolean fitted(Player player, HumanoidArm side, ItemLike item) {
        if (!ArmImplants.has(player, side, s -> s.is(item.asItem())) || !player.isAlive() || player.isSpectator()) return false;
        LimbState body = LimbAttachments.get(player);
        return !body.isMissing(BodyPart.BODY)
                && !body.isMissing(ArmImplants.part(side))
                && !body.isMissing(ArmImplants.handPart(side));
    }

    /**
     * Whether the arm is free to act: netrunning flag 4 is not set, the arm's
     * hand is not using an item, and the player is not in a surgery seat.
     */
    public static boolean free(Player player, HumanoidArm side) {
        return (Netrunning.flags(player) & 4) == 0
                && (!player.isUsingItem() || player.getUsedItemHand() != ArmImplants.hand(player, side))
                && !(player.getVehicle() instanceof com.norlatix.surgery.SurgerySeat);
    }

    /**
     * How much longer anything held on the arm blocks, whatever it is made of.
     */
    public static int blocking(Player player, HumanoidArm side) {
        return Math.max(Math.max(GorillaCombat.blocking(player, side), ProjectileLauncher.blockingTicks(player, side)),
                Math.max(MantisImplant.blockingTicks(player, side), MonowireCombat.blockingTicks(player, side)));
    }

    /**
     * Puts down whatever is on the arm, however it got there.
     */
    public static void interrupt(Player player, HumanoidArm side) {
        GorillaCombat.interrupt(player, side);
        MantisImplant.interrupt(player, side);
        MonowireCombat.interrupt(player, side);
        ProjectileLauncher.interrupt(player, side);
    }

    /**
     * Whether the arm is in the middle of a blow with any of its melee implants.
     */
    public static boolean striking(Player player, HumanoidArm side) {
        MantisState mantis = MantisImplant.state(player, side);
        MonowireState wire = MonowireImplant.state(player, side);
        
        // Any remaining Gorilla block time counts as a blow in progress. Mantis and monowire count
        // only while deployed, installed and in action 1.
        return GorillaCombat.blocking(player, side) > 0
                || (mantis.deployed() && MantisImplant.installed(player, side) && mantis.action() == 1)
                || (wire.deployed() && MonowireImplant.installed(player, side) && wire.action() == 1);
    }

    /**
     * A value that changes whenever the arm throws a blow or a shot, combined
     * from the counters of each implant.
     */
    public static int strike(Player player, HumanoidArm side) {
        // Only changes in this value matter, not the value itself, and different counters can
        // collide. 29791 is 31 cubed, which puts the Gorilla sequence above the nested mantis and
        // monowire terms.
        return (MantisImplant.state(player, side).sequence() * 31
                + MonowireImplant.state(player, side).stroke()) * 31
                + player.getData(ProjectileLauncher.shotKey(side))
                + ProjectileLauncher.volleys(player, side) * 17
                + GorillaCombat.state(player).sequence(side) * 29791;
    }

    /**
     * Whether a melee implant is deployed on the player's main arm.
     */
    private static boolean meleeOut(Player player) {
        // Only the main arm is checked, because vanilla attacks and mining use the main hand.
        HumanoidArm side = player.getMainArm();
        return MantisImplant.deployed(player, side)
                || MonowireImplant.deployed(player, side)
                || GorillaCombat.deployed(player, side);
    }

    /**
     * Cancels vanilla attacks while a melee implant is out on the main arm.
     */
    @SubscribeEvent
    public static void attackVanilla(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        // Cancelling keeps a vanilla hit from landing alongside the implant's own strike.
        if (meleeOut(event.getEntity())) event.setCanceled(true);
    }

    /** Same arm, same answer for mining: LeftClickBlock fires continuously while held. */
    @SubscribeEvent
    public static void mineVanilla(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock event) {
        if (meleeOut(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Nothing stays deployed across a logout.
        ArmImplants.retractAll(event.getEntity());
    }

    @SubscribeEvent
    public static void dimension(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        // Deployed implants are retracted rather than carried into the new dimension.
        ArmImplants.retractAll(event.getEntity());
    }

    /** Retracts everything deployed on the arms when the player holds a gun, on the server. */
    @SubscribeEvent
    public static void gunDrawn(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // The cheaper deployed check runs before the gun check, so the gun check only runs while
        // something is out.
        if (!player.level().isClientSide() && ArmControls.anyDeployed(player) && com.norlatix.compat.guns.GunCyberware.holdingGun(player)) {
            ArmImplants.retractAll(player);
        }
    }
}
