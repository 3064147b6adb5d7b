/*
 * Checks the mod's listeners for TaCZ, NTGL and Iron's Artifice by posting those mods' events on
 * the NeoForge bus and reading back what the listeners changed. The static block marks the three
 * mods loaded when the class is initialized, before the tests log in through Booted.HOST. Every
 * test builds its players through player, which installs each given implant and fails if any
 * install is refused.
 */
package com.norlatix.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.compat.guns.GunCyberware;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.Installing;
import com.norlatix.cyberware.ZetatechBerserk;
import com.nukateam.ntgl.common.data.WeaponData;
import com.nukateam.ntgl.common.event.GunReloadEvent;
import com.nukateam.ntgl.common.foundation.event.ProjectileSpreadEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import io.redspace.irons_artifice.api.ComposeShotEvent;
import io.redspace.irons_artifice.data.ValueModifier;
import io.redspace.irons_artifice.gun.ShotProfile;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The mod started on a host where TaCZ, NTGL and Iron's Artifice are loaded, so its constructor
 * registers their listeners, which act on the events those mods post. The shared host has no gun mods, so the pom
 * runs the "gun-mods" tag in a JVM of its own, where this host is the first to start.
 */
@Tag("gun-mods")
class GunCompatTest {

    static {
        // Marks each of the three mod ids as loaded on the running mod list.
        List.of("tacz", "ntgl", "irons_artifice").forEach(ModList.get()::markLoaded);
    }

    private static boolean fires(ServerPlayer shooter) {
        // A shot goes ahead unless some listener cancels the fire event.
        return !NeoForge.EVENT_BUS.post(new GunFireEvent(shooter)).isCanceled();
    }

    private static ServerPlayer player(String name, Implant... implants) {
        ServerPlayer player = Booted.HOST.login(name);
        for (Implant implant : implants) assertTrue(Installing.installStack(player, implant.stack()));
        return player;
    }

    @Test
    void taczFireIsBlockedOnlyWhileBerserk() {
        ServerPlayer shooter = player("GunBerserker", Implant.ZETATECH_BERSERK);
        shooter.setPos(2800, 64, 0);
        ServerPlayer calm = player("GunCalm");
        calm.setPos(2810, 64, 0);
        // Gun support must be available, and toggling berserk must both succeed and leave it
        // active.
        assertTrue(GunCyberware.available() && ZetatechBerserk.toggle(shooter) && ZetatechBerserk.active(shooter));

        assertFalse(fires(shooter), "berserk blocks the shot");
        assertTrue(fires(calm));
        // Ending berserk lets the same shooter fire again.
        ZetatechBerserk.end(shooter, false);
        assertTrue(fires(shooter), "the shot leaves once berserk is over");
    }

    @Test
    void handImplantsScaleRecoilAndSpreadOfTheShotsGunModsCompose() {
        ServerPlayer steady = player("GunSteady", Implant.SHOCK_ABSORBER, Implant.IMMOVABLE_FORCE);
        ServerPlayer bare = player("GunBare");
        // The hand implants scale a spread of 4 to 3, a factor of 0.75; a player without them
        // keeps 4.
        assertEquals(3f, NeoForge.EVENT_BUS.post(new ProjectileSpreadEvent(new WeaponData(ItemStack.EMPTY, steady), 4f)).getSpread());
        assertEquals(4f, NeoForge.EVENT_BUS.post(new ProjectileSpreadEvent(new WeaponData(ItemStack.EMPTY, bare), 4f)).getSpread());

        ShotProfile shot = NeoForge.EVENT_BUS.post(new ComposeShotEvent(steady, new ShotProfile(ItemStack.EMPTY))).getShotProfile();
        // Modifier amounts are factors minus one: recoil is 0.75 × 0.65 − 1 = −0.5125 and spread
        // is 0.75 − 1 = −0.25, in that order.
        assertEquals(List.of(0.75 * 0.65 - 1, 0.75 - 1), shot.modifiers.stream().map(ValueModifier::amount).toList(), "recoil, then spread");
        // Without the implants the shot gets no modifiers at all.
        assertTrue(NeoForge.EVENT_BUS.post(new ComposeShotEvent(bare, new ShotProfile(ItemStack.EMPTY))).getShotProfile().modifiers.isEmpty());
    }

    @Test
    void anNtglReloadFromEmptyLoadsMicrogeneratorCharges() {
        ServerPlayer player = player("GunMicrogenerator", Implant.MICROGENERATOR);
        // Two crossbows held by the same player: one starts the reload empty, the other with 10
        // rounds.
        WeaponData empty = new WeaponData(new ItemStack(Items.CROSSBOW), player);
        WeaponData topped = new WeaponData(new ItemStack(Items.CROSSBOW), player);
        topped.ammoCount = 10;
        for (WeaponData data : List.of(empty, topped)) {
            // Pre sees the ammo before the reload and Post sees it after, so only Pre can tell an
            // empty start from a topped-up one; both end at 30.
            NeoForge.EVENT_BUS.post(new GunReloadEvent.Pre(data));
            data.ammoCount = 30;
            NeoForge.EVENT_BUS.post(new GunReloadEvent.Post(data));
        }
        assertEquals(5, GunCyberware.charge(empty.weapon), "as many charges as the maximum");
        assertEquals(0, GunCyberware.charge(topped.weapon), "a reload that was not from empty loads none");
    }
}
