/*
 * Catalogues every implant with its body category, the capacity it uses and its armor value, and
 * maps each constant to a registered item through CyberwareItems.CATALOGUE. The lowercased
 * constant name serves both directions: CATALOGUE supplies the item for stack(), matches() and
 * installed(), while of() turns an item's registry path back into a constant. installed() checks
 * the player's body, available() checks whether gun support is present, and active() requires both
 * plus a functional category.
 */
package com.norlatix.cyberware;

import com.norlatix.compat.guns.GunCyberware;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Every implant in the catalogue. Item ids are derived from each constant's lowercased name.
 */
public enum Implant {
    /**
     * Arguments are category, capacity, then armor: NEWTON_MODULE uses 14 capacity and adds no
     * armor.
     */
    NEWTON_MODULE(ImplantCategory.FRONTAL_CORTEX, 14, 0),
    // Skeleton.
    BIONIC_JOINTS(ImplantCategory.SKELETON, 8, 130),
    EPIMORPHIC_SKELETON(ImplantCategory.SKELETON, 40, 186),
    KINETIC_FRAME(ImplantCategory.SKELETON, 16, 117),
    PARA_BELLUM(ImplantCategory.SKELETON, 25, 150),
    SCAR_COALESCER(ImplantCategory.SKELETON, 20, 46),
    SPRING_JOINTS(ImplantCategory.SKELETON, 16, 46),
    UNIVERSAL_BOOSTER(ImplantCategory.SKELETON, 25, 186),
    // Nervous system and reflexes.
    ADRENALINE_CONVERTER(ImplantCategory.NERVOUS_SYSTEM, 6, 0),
    ADRENO_TRIGGER(ImplantCategory.NERVOUS_SYSTEM, 20, 0),
    NEOFIBER(ImplantCategory.NERVOUS_SYSTEM, 14, 0),
    STABBER(ImplantCategory.NERVOUS_SYSTEM, 12, 0),
    VISUAL_CORTEX_SUPPORT(ImplantCategory.NERVOUS_SYSTEM, 20, 0),
    DEEP_FIELD_VISUAL_INTERFACE(ImplantCategory.NERVOUS_SYSTEM, 40, 0),
    REFLEX_TUNER(ImplantCategory.NERVOUS_SYSTEM, 5, 0),
    REVULSOR(ImplantCategory.NERVOUS_SYSTEM, 35, 0),
    // Cardio-vascular.
    ADRENALINE_BOOSTER(ImplantCategory.CIRCULATORY, 14, 0),
    BIOMONITOR(ImplantCategory.CIRCULATORY, 14, 0),
    BLACK_MAMBA(ImplantCategory.CIRCULATORY, 16, 0),
    HEAL_ON_KILL(ImplantCategory.CIRCULATORY, 10, 0),
    ISOMETRIC_STABILIZER(ImplantCategory.CIRCULATORY, 40, 0),
    MICROROTORS(ImplantCategory.CIRCULATORY, 12, 0),
    SECOND_HEART(ImplantCategory.CIRCULATORY, 30, 0),
    THREAT_EVAC(ImplantCategory.CIRCULATORY, 5, 0),
    CARAPACE(ImplantCategory.INTEGUMENTARY_SYSTEM, 16, 108),
    COUNTERSHELL(ImplantCategory.INTEGUMENTARY_SYSTEM, 12, 77),
    PAIN_EDITOR(ImplantCategory.INTEGUMENTARY_SYSTEM, 35, 148),
    PAINDUCER(ImplantCategory.INTEGUMENTARY_SYSTEM, 30, 186),
    PERIPHERAL_INVERSE(ImplantCategory.INTEGUMENTARY_SYSTEM, 30, 60),
    PROXISHIELD(ImplantCategory.INTEGUMENTARY_SYSTEM, 10, 38),
    RANGEGUARD(ImplantCategory.INTEGUMENTARY_SYSTEM, 14, 46),
    SHOCK_N_AWE(ImplantCategory.INTEGUMENTARY_SYSTEM, 25, 124),
    SUBDERMAL_ARMOR(ImplantCategory.INTEGUMENTARY_SYSTEM, 5, 55),
    OPTICAL_CAMO(ImplantCategory.INTEGUMENTARY_SYSTEM, 20, 40),
    /**
     * CHITIN carries the largest armor value in the list, 232. Its capacity of 50 is the highest,
     * shared only with COX_2_CYBERSOMATIC_OPTIMIZER.
     */
    CHITIN(ImplantCategory.INTEGUMENTARY_SYSTEM, 50, 232),
    JENKINS_TENDONS(ImplantCategory.LEGS, 6, 62),
    LEEROY_LIGAMENT_SYSTEM(ImplantCategory.LEGS, 8, 34),
    LYNX_PAWS(ImplantCategory.LEGS, 5, 46),
    FORTIFIED_ANKLES(ImplantCategory.LEGS, 6, 103),
    REINFORCED_TENDONS(ImplantCategory.LEGS, 8, 12),
    // Hand modifiers.
    HANDLE_WRAP(ImplantCategory.HANDS, 8, 0),
    SHOCK_ABSORBER(ImplantCategory.HANDS, 12, 0),
    IMMOVABLE_FORCE(ImplantCategory.HANDS, 35, 0),
    MICROGENERATOR(ImplantCategory.HANDS, 9, 0),

    CLUTCH_PADDING(ImplantCategory.CIRCULATORY, 12, 0),
    FEEDBACK_CIRCUIT(ImplantCategory.CIRCULATORY, 14, 0),
    ELECTROMAG_RECYCLER(ImplantCategory.CIRCULATORY, 40, 0),
    STALKER(ImplantCategory.FACE, 2, 0),
    SENTRY(ImplantCategory.FACE, 2, 0),
    THE_ORACLE(ImplantCategory.FACE, 10, 0),
    CLAIRVOYANT(ImplantCategory.FACE, 8, 0),
    COCKATRICE(ImplantCategory.FACE, 30, 0),
    DOOMSAYER(ImplantCategory.FACE, 2, 0),

    // OS and drugs.
    CHROME_COMPRESSOR(ImplantCategory.OPERATING_SYSTEM, 0, 0),
    ZETATECH_BERSERK(ImplantCategory.OPERATING_SYSTEM, 35, 0),
    TYROSINE_INJECTOR(ImplantCategory.NERVOUS_SYSTEM, 8, 0),
    ATOMIC_SENSORS(ImplantCategory.NERVOUS_SYSTEM, 5, 0),

    TITANIUM_BONES(ImplantCategory.SKELETON, 6, 46),

    // Frontal cortex.
    BIOCONDUCTOR(ImplantCategory.FRONTAL_CORTEX, 16, 0),
    EX_DISK(ImplantCategory.FRONTAL_CORTEX, 10, 0),
    CAMILLO_RAM_MANAGER(ImplantCategory.FRONTAL_CORTEX, 8, 0),
    COX_2_CYBERSOMATIC_OPTIMIZER(ImplantCategory.FRONTAL_CORTEX, 50, 0),
    MECHATRONIC_CORE(ImplantCategory.FRONTAL_CORTEX, 5, 0),
    MEMORY_BOOST(ImplantCategory.FRONTAL_CORTEX, 18, 0),
    RAM_REALLOCATOR(ImplantCategory.FRONTAL_CORTEX, 40, 0),
    RAM_UPGRADE(ImplantCategory.FRONTAL_CORTEX, 8, 0),
    SELF_ICE(ImplantCategory.FRONTAL_CORTEX, 5, 0),

    FEEN_X(ImplantCategory.SKELETON, 16, 38),
    RAM_RECOUP(ImplantCategory.SKELETON, 14, 46),
    COGITO_LATTICE(ImplantCategory.INTEGUMENTARY_SYSTEM, 12, 62),
    /**
     * ImplantAbility uses this stack as the optics icon when no optic is installed.
     */
    KIROSHI_OPTICS(ImplantCategory.FACE, 2, 0);

    public final ImplantCategory category;
    /** Capacity the implant takes up. */
    public final int capacity;
    /** Per-implant armor value. */
    public final int cyberpunkArmor;
    /**
     * Item path used by of(); for example COX_2_CYBERSOMATIC_OPTIMIZER becomes
     * "cox_2_cybersomatic_optimizer".
     */
    public final String id;

    Implant(ImplantCategory category, int capacity, int cyberpunkArmor) {
        this.category = category;
        this.capacity = capacity;
        this.cyberpunkArmor = cyberpunkArmor;
        // Locale.ROOT keeps the lowercasing the same whatever the JVM's default locale, so ids
        // always match the registered paths.
        this.id = name().toLowerCase(Locale.ROOT);
    }

    public ItemStack stack() {
        // Builds a fresh stack from the catalogue's registered item each call, so callers may
        // modify it freely.
        return CyberwareItems.CATALOGUE.get(this).toStack();
    }

    /**
     * Whether the player has this installed. Operating systems are looked up through
     * {@link SandevistanImplant}; everything else is searched in its category's slot list.
     */
    public boolean installed(Player player) {
        // Operating-system implants are not searched in a slot list; they are checked through
        // SandevistanImplant against the catalogue item.
        if (category == ImplantCategory.OPERATING_SYSTEM) {
            return SandevistanImplant.has(player, CyberwareItems.CATALOGUE.get(this).get());
        }
        // Searches only the row whose index matches this category; an empty slot list yields
        // false.
        return InventoryImplants.get(player, category.index).slots().stream()
                .anyMatch(implant -> matches(implant.item()));
    }

    public boolean matches(ItemStack stack) {
        // An item-type test only, so count and components on the stack are ignored.
        return stack.is(CyberwareItems.CATALOGUE.get(this));
    }

    /**
     * False only for the three hand modifiers that depend on gun support when it is absent.
     */
    public boolean available() {
        return switch (this) {
            // These three return whatever GunCyberware.available() reports; every other constant
            // is always available.
            case SHOCK_ABSORBER, IMMOVABLE_FORCE, MICROGENERATOR -> GunCyberware.available();
            default -> true;
        };
    }

    /**
     * Available, installed, and its category currently functional.
     */
    public boolean active(Player player) {
        // available() is tested first, so when gun support is absent the three gun-dependent
        // implants skip the inventory search and the functional check.
        return available() && installed(player)
                && (ImplantEffects.functional(player, category));
    }

    /**
     * Resolves a stack back to its implant by registry id, or null for an empty stack or an
     * item that isn't one of ours.
     */
    public static Implant of(ItemStack stack) {
        // Empty stacks are rejected before the registry lookup.
        if (stack.isEmpty()) return null;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Items from other namespaces are rejected even if their path matches an implant id.
        if (!key.getNamespace().equals("norlatix")) return null;
        // Linear scan in declaration order; for example "norlatix:feen_x" returns FEEN_X, and an
        // unknown path falls through to null.
        for (Implant implant : values()) {
            if (implant.id.equals(key.getPath())) return implant;
        }
        return null;
    }
}
