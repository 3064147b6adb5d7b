// Stand-in for the host class net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent CROSSBOW_SHOOT = of("item.crossbow.shoot");
    public static final SoundEvent SLIME_SQUISH = of("entity.slime.squish");
    public static final SoundEvent PLAYER_ATTACK_STRONG = of("entity.player.attack.strong");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = of("block.iron_trapdoor.open");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = of("block.iron_trapdoor.close");
    public static final SoundEvent BEACON_DEACTIVATE = of("block.beacon.deactivate");
    public static final SoundEvent WARDEN_SONIC_CHARGE = of("entity.warden.sonic_charge");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = of("entity.player.attack.sweep");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = of("entity.lightning_bolt.impact");
    public static final SoundEvent LAVA_EXTINGUISH = of("block.lava.extinguish");
    public static final SoundEvent FIRECHARGE_USE = of("item.firecharge.use");
    public static final SoundEvent DISPENSER_FAIL = of("block.dispenser.fail");
    public static final SoundEvent BEACON_POWER_SELECT = of("block.beacon.power_select");
    public static final SoundEvent ANVIL_LAND = of("block.anvil.land");
    public static final SoundEvent WIND_CHARGE_THROW = of("entity.wind_charge.throw");
    public static final SoundEvent UI_BUTTON_CLICK = of("ui.button.click");
    public static final SoundEvent SLIME_SQUISH_SMALL = of("entity.slime.squish_small");
    public static final SoundEvent SKELETON_SHOOT = of("entity.skeleton.shoot");
    public static final SoundEvent PLAYER_HURT_SWEET_BERRY_BUSH = of("entity.player.hurt_sweet_berry_bush");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = of("entity.player.attack.knockback");
    public static final SoundEvent PLAYER_ATTACK_CRIT = of("entity.player.attack.crit");
    public static final SoundEvent PLAYER_HURT = of("entity.player.hurt");
    public static final SoundEvent MACE_SMASH_GROUND_HEAVY = of("item.mace.smash_ground_heavy");
    public static final SoundEvent GHAST_SHOOT = of("entity.ghast.shoot");
    public static final SoundEvent EVOKER_HURT = of("entity.evoker.hurt");
    public static final SoundEvent BREWING_STAND_BREW = of("block.brewing_stand.brew");
    public static final SoundEvent BLAZE_SHOOT = of("entity.blaze.shoot");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(of("entity.generic.explode"));
    public static final Holder<SoundEvent> RESPAWN_ANCHOR_DEPLETE = Holder.direct(of("block.respawn_anchor.deplete"));
    public static final Holder<SoundEvent> CROSSBOW_LOADING_START = Holder.direct(of("item.crossbow.loading.start"));
    public static final Holder<SoundEvent> CROSSBOW_LOADING_END = Holder.direct(of("item.crossbow.loading.end"));
    /**
     * Makes each event without registering it, unlike Minecraft, which registers every one in the
     * sound-event registry; the Holder fields here are direct holders, where Minecraft gives
     * registry references.
     */
    private static SoundEvent of(String id) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id)); }
}
