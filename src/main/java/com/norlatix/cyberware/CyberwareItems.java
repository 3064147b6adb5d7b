/*
 * Registers the mod's items into one item register under the "norlatix" namespace, keeping each as
 * a static handle that other code can use. Static fields initialize in declaration order, so every
 * registration runs as soon as the class loads and needs ITEMS to exist first. Besides the fixed
 * items, two loops register items from enums: one shard per quickhack that is not built in, and
 * one implant item per Implant constant. shard() turns a quickhack into a stack of its shard item.
 */
package com.norlatix.cyberware;

import com.norlatix.humanity.EmptySyringeItem;
import com.norlatix.humanity.ImmunosuppressantItem;
import com.norlatix.humanity.Suppression;
import com.norlatix.netrunning.Quickhack;
import com.norlatix.netrunning.QuickhackItem;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers Norlatix's items. */
public final class CyberwareItems {
    /**
     * Must stay the first field: every field below calls ITEMS while the class initializes, and a
     * field placed above it would see ITEMS still null.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("norlatix");

    /**
     * The supplier runs only when the register fires, so the item instance is created at
     * registration time, not when the class loads.
     */
    public static final DeferredItem<Item> CYBERDECK =
            ITEMS.register("cyberdeck", () -> new InternalImplantItem("cyberdeck"));

    /**
     * Declared after ITEMS because registerQuickhacks() registers into it during static
     * initialization.
     */
    public static final Map<Quickhack, DeferredItem<Item>> QUICKHACKS = registerQuickhacks();

    private static Map<Quickhack, DeferredItem<Item>> registerQuickhacks() {
        EnumMap<Quickhack, DeferredItem<Item>> map = new EnumMap<>(Quickhack.class);
        for (Quickhack hack : Quickhack.values()) {
            // Built-in hacks get no shard item and so no map key, which is why shard() needs a
            // fallback.
            if (hack.builtIn()) continue;
            // The registry name is the prefix plus the hack's id. The lambda captures the loop
            // variable, so each supplier builds the item for its own hack.
            map.put(hack, ITEMS.register("quickhack_" + hack.id, () -> new QuickhackItem(hack)));
        }
        // The EnumMap iterates in enum declaration order, and the unmodifiable wrapper stops
        // callers from adding or removing entries.
        return Collections.unmodifiableMap(map);
    }

    /** The shard item for a quickhack; a hack without a shard falls back to Short Circuit. */
    public static ItemStack shard(Quickhack hack) {
        // The Short Circuit fallback is looked up on every call, even when the hack has its own
        // shard. The result is a new stack of the chosen item.
        return QUICKHACKS.getOrDefault(hack, QUICKHACKS.get(Quickhack.SHORT_CIRCUIT)).toStack();
    }

    /**
     * Stacks up to 16, unlike the single-stack immunosuppressants below.
     */
    public static final DeferredItem<Item> EMPTY_SYRINGE = ITEMS.register("empty_syringe", () -> new EmptySyringeItem(new Item.Properties()
            .stacksTo(16).rarity(Rarity.COMMON)));

    /**
     * The grade passed to the item is the only behavioural difference from the military version;
     * stack size is 1 and rarity differs.
     */
    public static final DeferredItem<Item> STANDARD_IMMUNOSUPPRESSANT = ITEMS.register(
            "standard_grade_immunosuppressant", () -> new ImmunosuppressantItem(Suppression.Grade.STANDARD,
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> MILITARY_IMMUNOSUPPRESSANT = ITEMS.register(
            "military_grade_immunosuppressant", () -> new ImmunosuppressantItem(Suppression.Grade.MILITARY,
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredItem<Item> SANDEVISTAN =
            ITEMS.register("sandevistan", () -> new InternalImplantItem("sandevistan"));

    /**
     * registerSimpleItem makes a plain Item with these properties and no custom class, so the arm
     * weapons stack to 2.
     */
    public static final DeferredItem<Item> GORILLA_ARMS =
            ITEMS.registerSimpleItem("gorilla_arms", new Item.Properties().stacksTo(2));

    public static final DeferredItem<Item> MONOWIRE =
            ITEMS.registerSimpleItem("monowire", new Item.Properties().stacksTo(2));

    public static final DeferredItem<Item> PROJECTILE_LAUNCH_SYSTEM =
            ITEMS.registerSimpleItem("projectile_launch_system", new Item.Properties().stacksTo(1));

    public static final DeferredItem<Item> MANTIS_BLADES =
            ITEMS.registerSimpleItem("mantis_blades", new Item.Properties().stacksTo(2));

    public static final DeferredItem<Item> CYBER_ARM =
            ITEMS.registerSimpleItem("cyber_arm", new Item.Properties().stacksTo(1));

    public static final DeferredItem<Item> CYBER_LEG =
            ITEMS.registerSimpleItem("cyber_leg", new Item.Properties().stacksTo(1));

    public static final DeferredItem<Item> CYBER_TORSO =
            ITEMS.registerSimpleItem("cyber_torso", new Item.Properties().stacksTo(1));

    public static final DeferredItem<Item> BLOOD_PUMP =
            ITEMS.register("blood_pump", () -> new InternalImplantItem("blood_pump"));

    public static final DeferredItem<Item> AXOLOTL =
            ITEMS.register("axolotl", () -> new InternalImplantItem("axolotl"));

    public static final DeferredItem<Item> QUANTUM_TUNER =
            ITEMS.register("quantum_tuner", () -> new InternalImplantItem("quantum_tuner"));

    public static final DeferredItem<Item> DENSE_MARROW =
            ITEMS.register("dense_marrow", () -> new InternalImplantItem("dense_marrow"));

    public static final DeferredItem<Item> RARA_AVIS =
            ITEMS.register("rara_avis", () -> new InternalImplantItem("rara_avis"));

    public static final DeferredItem<Item> SCARAB =
            ITEMS.register("scarab", () -> new InternalImplantItem("scarab"));

    /** One item per implant kind, keyed by {@link Implant}. */
    public static final Map<Implant, DeferredItem<Item>> CATALOGUE = registerCatalogue();

    /**
     * Runs at class load, after every fixed item above has been registered.
     */
    private static Map<Implant, DeferredItem<Item>> registerCatalogue() {
        EnumMap<Implant, DeferredItem<Item>> map = new EnumMap<>(Implant.class);
        for (Implant implant : Implant.values()) {
            // The implant id is used directly as the registry name, so it must differ from every
            // name registered above, because the register rejects duplicate names.
            map.put(implant, ITEMS.register(implant.id, () -> new InternalImplantItem(implant.id)));
        }
        return Collections.unmodifiableMap(map);
    }
}
