/*
 * Declares five deferred registries in the "norlatix" namespace (blocks, items, block entity
 * types, entity types and Create arm interaction point types) and the surgery chair, its item, a
 * severed limb item, the chair block entity, the seat entity and the arm point type held in them.
 * The entry suppliers run only when their registry fires, so CHAIR.get() inside the item and block
 * entity suppliers resolves to the already created block. register attaches every registry to the
 * mod bus and subscribes Surgery::mount on the NeoForge game bus.
 */
package com.norlatix.surgery;

import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The surgery feature's deferred registries and their entries.
 */
public final class SurgeryBlocks {
    /**
     * Blocks and items use the specialised factories that hand back DeferredBlock and DeferredItem
     * holders; the other three use the generic form keyed by a registry key.
     */
    public static final DeferredRegister.Blocks BLOCKS =
        DeferredRegister.createBlocks("norlatix");
    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("norlatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "norlatix");
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "norlatix");
    /**
     * Keyed by Create's own registry so that Create can find SurgeryArmPoint.Type when an arm
     * looks for an interaction point.
     */
    public static final DeferredRegister<ArmInteractionPointType> ARM_POINTS =
        DeferredRegister.create(CreateRegistries.ARM_INTERACTION_POINT_TYPE, "norlatix");

    /**
     * PushReaction.BLOCK keeps pistons from moving the chair, and noOcclusion lets light and
     * neighbouring faces show through it.
     */
    public static final DeferredBlock<SurgeryChairBlock> CHAIR = BLOCKS.register("surgery_chair",
        () -> new SurgeryChairBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_ORANGE)
            .strength(3.0F, 6.0F)
            .sound(SoundType.NETHERITE_BLOCK)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .pushReaction(PushReaction.BLOCK)));

    /**
     * Both item entries stack to one.
     */
    public static final DeferredItem<BlockItem> CHAIR_ITEM = ITEMS.register("surgery_chair",
        () -> new BlockItem(CHAIR.get(), new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> SEVERED_LIMB = ITEMS.register("severed_limb",
        () -> new Item(new Item.Properties().stacksTo(1)));

    /**
     * The null passed to build means the type has no data fixer attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SurgeryChairBlockEntity>> CHAIR_ENTITY =
        BLOCK_ENTITIES.register("surgery_chair",
            () -> BlockEntityType.Builder.of(SurgeryChairBlockEntity::new, CHAIR.get()).build(null));

    /**
     * An update interval of Integer.MAX_VALUE means periodic position updates are effectively
     * never sent once the seat has spawned on a client.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SurgerySeat>> SEAT =
        ENTITIES.register("surgery_seat", () -> EntityType.Builder.of(SurgerySeat::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            // Seats are never saved with the world and cannot be summoned.
            .noSave()
            .noSummon()
            .clientTrackingRange(8)
            .updateInterval(Integer.MAX_VALUE)
            .build("surgery_seat"));

    /** Lets Mechanical Arms target the surgery chair. */
    public static final DeferredHolder<ArmInteractionPointType, SurgeryArmPoint.Type> ARM_POINT =
        ARM_POINTS.register("surgery_chair", SurgeryArmPoint.Type::new);

    /**
     * Must be given the mod event bus; a registry left off the bus never resolves its holders, and
     * their get() would fail.
     */
    public static void register(IEventBus mod) {
        BLOCKS.register(mod);
        ITEMS.register(mod);
        BLOCK_ENTITIES.register(mod);
        ENTITIES.register(mod);
        ARM_POINTS.register(mod);

        // Goes on the game bus, not the mod bus, because mounting is a gameplay event.
        NeoForge.EVENT_BUS.addListener(Surgery::mount);
    }
}
