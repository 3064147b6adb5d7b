package com.norlatix.surgery;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.CyberwareSlots;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantCategory;
import com.norlatix.cyberware.Installing;
import com.norlatix.cyberware.InventoryImplants;
import com.norlatix.cyberware.SandevistanImplant;
import com.norlatix.extendo.ExtendoGrip;
import com.norlatix.netrunning.QuickhackItem;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmAngleTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

/** Cyberware surgery on a patient seated in the surgery chair. */
public final class Surgery {
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("norlatix", "surgery"));
    /**
     * installed and take test these before treating the value as a category index. A category
     * index equal to one of them would be read as the special slot.
     */
    public static final int ARMS = -1, OPERATING_SYSTEM = -2, LIMBS = -3;

    /** @param category {@link #ARMS}, {@link #OPERATING_SYSTEM}, {@link #LIMBS}, or a {@link ImplantCategory} index. */
    public record Removal(int category, int index) {}

    public record Request(ItemStack item, String category, int index, Removal removal) {
        boolean same(Request other) {
            // Two installs match on category and socket index alone; the item is not compared. Two
            // removals match on their Removal. An install never matches a removal.
            if (removal == null && other.removal == null) return category.equals(other.category) && index == other.index;
            return removal != null && removal.equals(other.removal);
        }
    }

    /** Which body part the claw is working on, or null if none. */
    public static BodyPart operated(SurgerySeat seat) {
        if (!seat.operating() || seat.patient() == null) return null;
        // A set body part wins. Without one, only arm hardware maps to a part, taken from the
        // removal when removing and from the install side otherwise.
        if (seat.part() != null) return seat.part();
        ItemStack implant = seat.implant();
        if (!armHardware(implant)) return null;
        return ArmImplants.part(seat.removing() && seat.removal() != null ? armSide(seat.removal()) : ArmImplants.installSide(seat.patient(), implant));
    }

    public static HumanoidArm armSide(Removal removal) {
        // Index 1 is the left arm, and any other index the right. aim uses the same mapping.
        return removal.index() == 1 ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    /** Clamped, so an out-of-range index can never throw. */
    public static BodyPart limb(Removal removal) {
        BodyPart[] parts = BodyPart.values();
        // For example, -1 maps to the first part and 99 to the last.
        return parts[Math.clamp(removal.index(), 0, parts.length - 1)];
    }

    static boolean seat(Level level, BlockPos foot, Player player) {
        if (player.isPassenger() || player.isShiftKeyDown()) return false;
        BlockState state = level.getBlockState(foot);
        if (!(state.getBlock() instanceof SurgeryChairBlock)) return false;
        // An empty seat entity left on the chair is reused rather than stacked with a new one.
        List<SurgerySeat> existing = level.getEntitiesOfClass(SurgerySeat.class, new AABB(foot));
        if (!existing.isEmpty() && existing.getFirst().patient() != null) {
            player.displayClientMessage(Component.translatable("message.norlatix.surgery_occupied"), true);
            return false;
        }
        SurgerySeat seat;
        if (!existing.isEmpty()) seat = existing.getFirst();
        else {
            seat = new SurgerySeat(SurgeryBlocks.SEAT.get(), level);
            Vec3 hip = SurgerySeat.hip(foot, state.getValue(SurgeryChairBlock.FACING));
            seat.setPos(hip.x, foot.getY() + 0.01, hip.z);
            level.addFreshEntity(seat);
        }
        // Rotation is set after mounting so the patient ends up facing the seat's yaw.
        player.startRiding(seat, true);
        player.setYRot(seat.patientYaw());
        player.setYBodyRot(seat.patientYaw());
        player.setYHeadRot(seat.patientYaw());
        player.displayClientMessage(Component.translatable("message.norlatix.surgery_seated"), true);
        return true;
    }

    /** Anyone may climb onto the operating table, but nobody climbs off it mid-procedure. */
    public static void mount(EntityMountEvent event) {
        if (!event.isDismounting()) return;
        if (!(event.getEntityBeingMounted() instanceof SurgerySeat seat)) return;
        // Dismounting is blocked only while both seat and rider are alive. Death or a removed seat
        // still lets the rider off.
        if (!seat.canLeave() && seat.isAlive() && event.getEntityMounting().isAlive()) event.setCanceled(true);
    }

    /** Whether the stack can be installed at all; quickhacks are excluded. */
    static boolean installable(ItemStack stack) {
        return !stack.isEmpty() && !(stack.getItem() instanceof QuickhackItem) && Installing.supported(stack);
    }

    public static SurgerySeat.Kind kind(ItemStack stack) {
        if (stack.is(CyberwareItems.SANDEVISTAN)) return SurgerySeat.Kind.SPINE;
        if (CyberLimbs.frame(stack)) return SurgerySeat.Kind.LIMB;
        return SurgerySeat.Kind.STANDARD;
    }

    /** Hardware that rides in an arm socket. */
    public static boolean armHardware(ItemStack stack) {
        return stack.is(CyberwareItems.GORILLA_ARMS) || stack.is(CyberwareItems.MANTIS_BLADES) || stack.is(CyberwareItems.MONOWIRE) || stack.is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM) || ExtendoGrip.is(stack);
    }

    /** Rides in an operating-system socket. */
    public static boolean operatingSystem(ItemStack stack) {
        return stack.is(CyberwareItems.SANDEVISTAN) || stack.is(CyberwareItems.CYBERDECK) || Implant.CHROME_COMPRESSOR.matches(stack) || Implant.ZETATECH_BERSERK.matches(stack);
    }

    /**
     * Whether the same item is already installed where this one would go.
     *
     * @param arm which arm socket to check an arm implant against; null never counts arm hardware as a duplicate.
     */
    public static boolean duplicate(Player player, ItemStack stack, @Nullable HumanoidArm arm) {
        // Limb frames are never reported as duplicates here; CyberLimbs.refusal judges them.
        if (stack.isEmpty() || CyberLimbs.frame(stack)) return false;
        if (armHardware(stack)) return arm != null && ItemStack.isSameItem(ArmImplants.get(player, arm).item(), stack);
        // Operating-system items are checked against every operating-system socket, whatever the
        // slot.
        if (operatingSystem(stack)) return SandevistanImplant.slots(player).slots().stream().anyMatch(s -> ItemStack.isSameItem(s.item(), stack));
        if (!InventoryImplants.supported(stack)) return false;
        return InventoryImplants.get(player, InventoryImplants.category(stack)).slots().stream().anyMatch(s -> ItemStack.isSameItem(s.item(), stack));
    }

    /** Say where the duplicate already sits. */
    public static Component alreadyInstalled(Player player, ItemStack stack) {
        ImplantCategory category = operatingSystem(stack) ? ImplantCategory.OPERATING_SYSTEM
                : InventoryImplants.supported(stack) ? ImplantCategory.byIndex(InventoryImplants.category(stack)) : null;
        if (category != null) {
            CyberwareSlots slots = category == ImplantCategory.OPERATING_SYSTEM ? SandevistanImplant.slots(player) : InventoryImplants.get(player, category.index);
            for (var socket : slots.sockets().entrySet())
                if (ItemStack.isSameItem(socket.getValue().item(), stack))
                    return Component.translatable("message.norlatix.already_installed_in", stack.getHoverName(), Component.translatable("screen.norlatix.category." + category.key).append(" " + (socket.getKey() + 1)));
        }
        // Reached for arm hardware, and for any item not found in its category's sockets.
        return Component.translatable("message.norlatix.already_installed", stack.getHoverName());
    }

    /** Why an implant may not be wired in, or null if it may. */
    static Component refusal(Player player, ItemStack stack) {
        if (CyberLimbs.frame(stack)) return CyberLimbs.refusal(player, stack, CyberLimbs.target(player, stack));
        // Duplicates are checked before socket space, so a full category holding the same item
        // reports the duplicate.
        if (duplicate(player, stack, armHardware(stack) ? ArmImplants.installSide(player, stack) : null)) return alreadyInstalled(player, stack);
        if (operatingSystem(stack) || armHardware(stack)) return null;
        // Other implants need a free socket in their category.
        if (InventoryImplants.socket(player, stack) < 0) return Component.translatable("message.norlatix.socket_full");
        return null;
    }

    public static Component refusal(Player player, Request request) {
        // The request is aimed for the check, then cleared, and the seat re-aims the patient. So
        // the check leaves no targets of its own behind.
        aim(player, request);
        Component refusal = refusal(player, request.item());
        clearRequests(player);
        reaim(player);
        return refusal;
    }

    /** Wires the requested implant in directly. */
    public static void place(Player patient, Request request) {
        aim(patient, request);
        Installing.installStack(patient, request.item());
        clearRequests(patient);
        reaim(patient);
    }

    /** Re-aims the seat the patient is riding, if any. */
    private static void reaim(Player patient) {
        if (patient.getVehicle() instanceof SurgerySeat seat) seat.reaim(patient);
    }

    /** The implant currently installed at the given slot, or empty. */
    public static ItemStack installed(Player player, Removal removal) {
        if (removal.category() == ARMS) return ArmImplants.get(player, armSide(removal)).item();
        if (removal.category() == LIMBS) return CyberLimbs.has(player, limb(removal)) ? CyberLimbs.item(limb(removal)) : ItemStack.EMPTY;
        if (removal.category() == OPERATING_SYSTEM) {
            return removal.index() >= 0 && removal.index() < ImplantCategory.OPERATING_SYSTEM.sockets()
                    ? SandevistanImplant.get(player, removal.index()).item() : ItemStack.EMPTY;
        }
        ImplantCategory group = ImplantCategory.byIndex(removal.category());
        // Out-of-range or unknown slots yield EMPTY instead of throwing.
        if (group == null || group == ImplantCategory.OPERATING_SYSTEM || removal.index() < 0 || removal.index() >= group.sockets()) return ItemStack.EMPTY;
        return InventoryImplants.get(player, removal.category()).get(removal.index()).item();
    }

    /** Whether the item fits the given menu category. */
    public static boolean belongs(ItemStack item, String category) {
        if (item.isEmpty()) return false;
        return switch (category) {
            case "arms" -> armHardware(item);
            case "operating_system" -> operatingSystem(item);
            case "limb" -> CyberLimbs.frame(item);
            default -> {
                ImplantCategory group = ImplantCategory.byKey(category);
                // Operating-system items never belong to an inventory category, even one they
                // report.
                yield group != null && InventoryImplants.supported(item) && !operatingSystem(item) && InventoryImplants.category(item) == group.index;
            }
        };
    }

    public static void operate(Player player, ItemStack wanted, String category, int index) {
        if (!(player.getVehicle() instanceof SurgerySeat seat)) {
            player.displayClientMessage(Component.translatable("message.norlatix.surgery_needs_chair"), true);
            return;
        }
        if (!belongs(wanted, category) || !installable(wanted) || !Installing.canOperate(player)) return;
        // Limb requests need a valid body part that the frame fits.
        if (category.equals("limb") && (index < 0 || index >= BodyPart.values().length || !CyberLimbs.fits(wanted, BodyPart.values()[index]))) return;
        // Only one item is requested, whatever the size of the held stack.
        seat.schedule(player, new Request(wanted.copyWithCount(1), category, index, null));
    }

    /** @return the warning to show, or null when the operation should begin. */
    static Component check(SurgerySeat seat, Player player, Request request) {
        if (request.removal() != null) return installed(player, request.removal()).isEmpty() ? Component.translatable("message.norlatix.surgery_nothing_to_remove") : null;
        if (SurgeryStock.supplier(seat, request.item(), null) == null) return Component.translatable("message.norlatix.surgery_not_in_stock", request.item().getHoverName());
        return refusal(player, request);
    }

    /** Starts a procedure for the assistant or the surgeon, or tells the player why it cannot start. */
    static void begin(SurgerySeat seat, Player player, Request request, boolean assist) {
        Component refusal = check(seat, player, request);
        if (refusal != null) {
            player.displayClientMessage(refusal, true);
            return;
        }
        if (request.removal() != null) {
            ItemStack expected = installed(player, request.removal());
            seat.beginRemoval(request.removal(), expected);
            player.displayClientMessage(Component.translatable("message.norlatix.surgery_removal_started", expected.getHoverName()), true);
            return;
        }
        // check asked with null. This call passes the other arm, and can still come back null, so
        // the out-of-stock message is repeated.
        BlockPos arm = SurgeryStock.supplier(seat, request.item(), assist ? seat.arm() : seat.assistArm());
        if (arm == null) {
            player.displayClientMessage(Component.translatable("message.norlatix.surgery_not_in_stock", request.item().getHoverName()), true);
            return;
        }
        // The assistant's request is not aimed here; only the surgeon's plan aims the patient
        // first.
        if (assist) seat.assist(request, arm);
        else {
            aim(player, request);
            seat.plan(request, request.item(), arm);
        }
        player.displayClientMessage(Component.translatable("message.norlatix.surgery_started", request.item().getHoverName()), true);
    }

    /** Point the target holders at the slot the installer is about to fill. */
    static void aim(Player player, Request request) {
        clearRequests(player);
        switch (request.category()) {
            case "arms" -> ArmImplants.request(player, request.index() == 1 ? HumanoidArm.LEFT : HumanoidArm.RIGHT);
            case "limb" -> CyberLimbs.request(player, BodyPart.values()[request.index()]);
            default -> InventoryImplants.request(player, request.index());
        }
    }

    static void install(Player patient, Request request, ItemStack stack) {
        if (request != null) aim(patient, request);
        ItemStack implant = stack.copyWithCount(1);
        // If the install fails, hand the item back rather than delete it.
        if (!Installing.installStack(patient, implant)) Installing.returnItem(patient, implant);
        // Targets are cleared whether or not the install succeeded.
        clearRequests(patient);
    }

    /** Clears every pending install target. */
    static void clearRequests(Player player) {
        ArmImplants.request(player, null);
        InventoryImplants.request(player, null);
        CyberLimbs.request(player, null);
    }

    public static void requestRemoval(Player player, Removal removal) {
        if (!(player.getVehicle() instanceof SurgerySeat seat)) {
            player.displayClientMessage(Component.translatable("message.norlatix.surgery_needs_chair"), true);
            return;
        }
        ItemStack expected = installed(player, removal);
        // An empty slot schedules nothing and shows no message.
        if (expected.isEmpty() || !Installing.canOperate(player)) return;
        // The category and index are placeholders here. same() compares removals by the Removal
        // alone.
        seat.schedule(player, new Request(expected.copyWithCount(1), "", 0, removal));
    }

    public static void take(Player player, Removal removal) {
        if (removal.category() == ARMS) ArmImplants.remove(player, armSide(removal));
        else if (removal.category() == LIMBS) CyberLimbs.remove(player, limb(removal));
        else if (removal.category() == OPERATING_SYSTEM) SandevistanImplant.remove(player, removal.index());
        else InventoryImplants.remove(player, removal.category(), removal.index());
    }

    /**
     * Pulls a piece back out and returns it. If the removal frees several items, the first is returned
     * and the rest are handed back to the player.
     */
    static ItemStack remove(Player player, Removal removal) {
        List<ItemStack> removed = Installing.capture(() -> take(player, removal));
        if (removed.isEmpty()) return ItemStack.EMPTY;
        // Every freed item after the first goes back to the player, so none are lost.
        for (int i = 1; i < removed.size(); i++) Installing.returnItem(player, removed.get(i));
        return removed.getFirst();
    }

    /** The patient's body frame relative to a seat, built off the recline so it moves with the bed. */
    private record Frame(Vec3 hip, Vec3 axis, Vec3 front, Vec3 right, Vec3 head, float degrees) {
        Vec3 at(double along, double out, double side) {
            return hip.add(axis.scale(along)).add(front.scale(out)).add(right.scale(side));
        }
    }

    private static Frame frame(SurgerySeat seat, float partialTick) {
        Direction toHead = seat.facing();
        Vec3 origin = seat.position().add(0, SurgerySeat.RIDER_LIFT, 0);
        float degrees = seat.recline(partialTick);
        double angle = Math.toRadians(degrees);
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 head = new Vec3(toHead.getStepX(), 0, toHead.getStepZ());
        // At 0 degrees the axis points straight up, with the patient sitting. At 90 it points
        // toward the head block, with the patient lying flat. In between it tilts along the head
        // direction.
        Vec3 axis = up.scale(Math.cos(angle)).add(head.scale(Math.sin(angle)));
        // Kept at right angles to axis: at 0 degrees front points away from the head, and at 90 it
        // points up. So positive "out" always leaves the chest.
        Vec3 front = up.scale(Math.sin(angle)).subtract(head.scale(Math.cos(angle)));
        // A horizontal vector at right angles to head, so "side" offsets stay level whatever the
        // recline.
        Vec3 right = new Vec3(head.z, 0, -head.x);
        // The frame's origin is 0.75 above the rider position, and every at() offset is measured
        // from there.
        return new Frame(origin.add(0, 0.75, 0), axis, front, right, head, degrees);
    }

    /** Where a piece physically sits in the body. */
    public static Vec3 site(SurgerySeat seat, ItemStack implant, float partialTick) {
        Frame f = frame(seat, partialTick);
        if (implant.isEmpty()) return f.at(0.5, 0.25, 0);
        if (severed(implant) || CyberLimbs.frame(implant)) {
            // A limb's site is the wound of the limb it replaces.
            BodyPart part = seat.part();
            // Only the server looks up the target. On the client, with no part set, limbSite falls
            // back to the torso point.
            if (part == null && seat.patient() != null && !seat.level().isClientSide()) part = CyberLimbs.target(seat.patient(), implant);
            return limbSite(seat, part, partialTick);
        }
        // When nearly flat (over 80°) the spine point is lifted straight up by 0.25. Otherwise it
        // sits 0.25 behind the chest, against the backrest.
        if (kind(implant) == SurgerySeat.Kind.SPINE) return f.at(0.55, 0, 0).add(f.degrees() > 80 ? new Vec3(0, 0.25, 0) : f.front().scale(-0.25));
        if (armHardware(implant)) {
            // On removal the side comes from the removal; otherwise from where it would be installed.
            HumanoidArm arm = seat.removing() && seat.removal() != null ? armSide(seat.removal())
                    : seat.patient() != null ? ArmImplants.installSide(seat.patient(), implant) : HumanoidArm.RIGHT;
            return f.at(0.45, 0.1, arm == HumanoidArm.LEFT ? -0.4 : 0.4);
        }
        if (operatingSystem(implant)) return f.at(0.7, 0.2, 0);
        return switch (ImplantCategory.byIndex(InventoryImplants.category(implant))) {
            case FRONTAL_CORTEX, FACE -> f.at(0.95, 0.3, 0); // right at the top of the head, reclined or not
            case NERVOUS_SYSTEM -> f.at(0.7, 0.2, 0);
            case INTEGUMENTARY_SYSTEM -> f.at(0.3, 0.2, 0); // tucked into the chest cavity
            case LEGS -> f.hip().add(f.head().scale(-0.45)).add(0, 0.15, 0);      // down at the legs
            // The outward offset shrinks linearly from 0.3 to 0 as the recline reaches
            // SUPINE_DEGREES, and never goes below 0 past it. At half that recline it is 0.15.
            case HANDS -> f.at(0.05, 0.3 * Math.max(0, 1 - f.degrees() / SurgerySeat.SUPINE_DEGREES), 0.35); // the table, or hanging off its side as the bed reclines
            // "null" covers items whose category index matches no category.
            case null, default -> f.at(0.5, 0.2, 0);
        };
    }

    /** Where a lost limb's wound sits on the body. */
    public static Vec3 limbSite(SurgerySeat seat, BodyPart part, float partialTick) {
        Frame f = frame(seat, partialTick);
        if (part == null) return f.at(0.5, 0.25, 0);
        return switch (part) {
            case BODY -> f.at(0.5, 0.25, 0);
            case LEFT_LEG, RIGHT_LEG -> f.hip().add(f.head().scale(-0.35)).add(f.right().scale(part == BodyPart.LEFT_LEG ? -0.12 : 0.12)).add(0, 0.15, 0);
            default -> f.at(0.5, 0.15, part == BodyPart.LEFT_ARM ? -0.38 : 0.38);
        };
    }

    /** The patient and the chair, as boxes the claw must not drive through. */
    public static List<SurgeryApproach.Box> obstacles(SurgerySeat seat, float partialTick) {
        Frame f = frame(seat, partialTick);
        ArrayList<SurgeryApproach.Box> boxes = new ArrayList<>();
        // The patient's body parts, laid out in the reclined frame.
        BiConsumer<double[], double[][]> body = (unused, r) -> {
                double[] along = r[0], out = r[1], side = r[2];
                // Each row is a {min, max} range along axis, front and right. The box centre is
                // the middle of each range and the half-extent is half its width. For the torso,
                // along 0..0.70 gives centre 0.35 and half-extent 0.35.
                Vec3 c = f.at((along[0] + along[1]) / 2, (out[0] + out[1]) / 2, (side[0] + side[1]) / 2);
                boxes.add(new SurgeryApproach.Box(c, f.axis(), f.front(), f.right(), (along[1] - along[0]) / 2, (out[1] - out[0]) / 2, (side[1] - side[0]) / 2));
            };
        // The first argument is never read; only the ranges matter.
        body.accept(null, new double[][]{ {0, 0.70}, {-0.12, 0.12}, {-0.23, 0.23} }); // torso, rotated with the bed
        body.accept(null, new double[][]{ {0.70, 1.17}, {-0.23, 0.23}, {-0.23, 0.23} }); // head + shoulders
        body.accept(null, new double[][]{ {0, 0.70}, {-0.12, 0.12}, {0.23, 0.47} }); // arms
        body.accept(null, new double[][]{ {0, 0.70}, {-0.12, 0.12}, {-0.47, -0.23} });
        Vec3 up = new Vec3(0, 1, 0);
        // The legs, stretched out away from the head.
        boxes.add(new SurgeryApproach.Box(f.hip().subtract(f.head().scale(0.35)), f.head().scale(-1), up, f.right(), 0.35, 0.12, 0.23));
        // The chair blocks: the foot block, the head block and the reclining backrest.
        Vec3 foot = Vec3.atLowerCornerOf(seat.chair());
        Vec3 x = new Vec3(1, 0, 0), z = new Vec3(0, 0, 1);
        // The foot block is 0.625 tall: centre 0.3125 with the same half-height.
        boxes.add(new SurgeryApproach.Box(foot.add(0.5, 0.3125, 0.5), x, up, z, 0.5, 0.3125, 0.5));
        // The head block, one step toward the head.
        Vec3 headBlock = foot.add(f.head());
        // The head block is 0.4375 tall. Its position comes from the frame's head direction, so it
        // follows the seat's facing.
        boxes.add(new SurgeryApproach.Box(headBlock.add(0.5, 0.21875, 0.5), x, up, z, 0.5, 0.21875, 0.5));
        // The backrest, hinged between the blocks and tilted with the recline.
        Vec3 hinge = foot.add(0.5, 0.625, 0.5).add(f.head().scale(0.5));
        // Absolute values keep the third axis pointing along +x or +z, whichever way the seat
        // faces.
        Vec3 side = new Vec3(Math.abs(f.right().x), 0, Math.abs(f.right().z));
        // The backrest extends 1.375 along the axis from the hinge. It is pushed 0.0625 behind the
        // patient's back.
        boxes.add(new SurgeryApproach.Box(hinge.add(f.axis().scale(0.6875)).add(f.front().scale(-0.0625)), f.axis(), f.front(), side, 0.6875, 0.125, 0.4375));
        return boxes;
    }

    /** The arm posture that reaches the point while keeping clear of the patient and the chair. */
    public static ArmAngleTarget approach(SurgerySeat seat, BlockPos arm, boolean ceiling, Vec3 point, float partialTick) {
        return SurgeryApproach.solve(arm, ceiling, point, obstacles(seat, partialTick));
    }

    /** A short offset into the patient's body. */
    public static Vec3 inward(SurgerySeat seat, float partialTick) {
        // Negative front points into the chest.
        return frame(seat, partialTick).front().scale(-0.12);
    }

    /** Where a piece is handed over, clear of the wound and out in front of the torso. */
    public static Vec3 handOver(SurgerySeat seat, float partialTick) {
        return frame(seat, partialTick).at(0.4, 0.6, 0);
    }

    /** A blow to the patient at the given point, with sound and particles. */
    static void punch(Player patient, Vec3 at) {
        hurt(patient, SurgerySeat.Kind.STANDARD);
        Level level = patient.level();
        level.playSound(null, at.x, at.y, at.z, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.BLOCKS, 1, 0.8F);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.25F, 1.6F);
        // Particles are sent only from the server. The sounds play for everyone nearby because no
        // player is excluded.
        if (level instanceof ServerLevel server) server.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 10, 0.1, 0.1, 0.1, 0.2);
    }

    /** Plays the tearing sounds and detaches the limb from the patient. */
    static void rip(Player patient, BodyPart part) {
        Level level = patient.level();
        level.playSound(null, patient.getX(), patient.getY() + 1, patient.getZ(), SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH, SoundSource.PLAYERS, 1, 0.6F);
        level.playSound(null, patient.getX(), patient.getY() + 1, patient.getZ(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1, 0.7F);
        // The limb leaves the model.
        if (part != null && part != BodyPart.BODY) LimbAttachments.set(patient, LimbAttachments.get(patient).remove(part));
    }

    static ItemStack severed(BodyPart part) {
        ItemStack stack = new ItemStack(SurgeryBlocks.SEVERED_LIMB.get());
        CompoundTag tag = new CompoundTag();
        // A null part is stored as "BODY".
        tag.putString("part", part == null ? "BODY" : part.name());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static boolean severed(ItemStack stack) {
        return stack.is(SurgeryBlocks.SEVERED_LIMB.get());
    }

    /** Moves the seat on to the next stage once the current one has run its time. */
    static void advance(SurgerySeat seat, Player patient) {
        int t = seat.stageTicks();
        SurgerySeat.Kind kind = seat.kind();
        switch (seat.stage()) {
            case RECLINE -> { if (t >= SurgerySeat.RECLINE_TICKS) seat.work(); } // let the doctors in once the backrest has found its angle.
            case WORK -> {
                // Give up if the work runs too long, counted from the opening once there is one.
                if (seat.opened() ? seat.openTicks() >= SurgerySeat.WORK_TIMEOUT : t >= SurgerySeat.WORK_TIMEOUT) seat.giveUp();
            }
            case PRESENT -> {
                // Give up if the stage runs too long.
                if (t >= SurgerySeat.PRESENT_TIMEOUT) seat.giveUp();
            }
            case CLOSE -> {
                // Returning early skips both recovery and the stage change until the closing time
                // is up.
                if (t < SurgerySeat.closeTicks(kind)) return;
                if (seat.treated()) recover(patient, kind);
                // Kinds with no raise time go straight to IDLE.
                seat.next(SurgerySeat.raiseTicks(kind) > 0 ? SurgerySeat.Stage.RAISE : SurgerySeat.Stage.IDLE);
            }
            case RAISE -> {
                if (t >= SurgerySeat.raiseTicks(kind)) seat.next(SurgerySeat.Stage.IDLE);
            }
            default -> {}
        }
    }

    /** Damage by procedure kind, never taking the patient below one health: a spine costs three hearts, a limb two, the rest one. */
    static void hurt(Player patient, SurgerySeat.Kind kind) {
        // Health is in half-hearts, so 6, 4 and 2 are three, two and one hearts. Capped at health
        // minus one: a spine patient on 3 health takes 2 and is left on 1. At 1 health or less the
        // amount is not positive and no damage is dealt.
        float amount = Math.min(kind == SurgerySeat.Kind.SPINE ? 6 : kind == SurgerySeat.Kind.LIMB ? 4 : 2, patient.getHealth() - 1);
        var type = patient.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE);
        if (amount > 0) patient.hurt(new DamageSource(type), amount);
    }

    /** Weakness and slowness after surgery; a spine procedure doubles them and adds nausea. */
    static void recover(Player patient, SurgerySeat.Kind kind) {
        int scale = kind == SurgerySeat.Kind.SPINE ? 2 : 1;
        // Durations are in ticks. Weakness lasts 1200, doubled to 2400 for a spine, and slowness
        // lasts 600 or 1200. A spine also raises slowness to amplifier 1.
        patient.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 1200 * scale, 0));
        patient.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600 * scale, scale - 1));
        if (kind == SurgerySeat.Kind.SPINE) patient.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 160, 0));
    }

    /**
     * Picks the mechanical arm posture that reaches a point while keeping clear of obstacles.
     *
     * <p>Each candidate claw facing is scored by how many obstacles its segments cross, how far the claw
     * misses the point and how sharply the elbow bends; the cheapest candidate wins.</p>
     */
    public static final class SurgeryApproach {
        /** Claw facings to try, in order of preference. */
        private static final Direction[] CANDIDATES = {
                Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST
        };

        /** An oriented box: its centre, three axes and the half-extents along them. */
        public record Box(Vec3 center, Vec3 a, Vec3 b, Vec3 c, double ha, double hb, double hc) {
            boolean contains(Vec3 p, double margin) {
                // Assumes a, b and c are unit vectors at right angles to each other. Otherwise the
                // half-extents do not measure distance.
                Vec3 d = p.subtract(center);
                return Math.abs(d.dot(a)) <= ha + margin && Math.abs(d.dot(b)) <= hb + margin && Math.abs(d.dot(c)) <= hc + margin;
            }
        }

        public static ArmAngleTarget solve(BlockPos arm, boolean ceiling, Vec3 point, List<Box> obstacles) {
            ArmAngleTarget best = null;
            double bestScore = Double.MAX_VALUE;
            for (Direction facing : CANDIDATES) {
                ArmAngleTarget target = new ArmAngleTarget(arm, point, facing, ceiling);
                double score = score(SurgeryClaw.joints(arm, ceiling, target), point, obstacles);
                // Strictly better wins, so on a tie the earlier candidate keeps the job.
                if (score < bestScore - 1e-6) {
                    bestScore = score;
                    best = target;
                }
            }
            return best;
        }

        /**
         * Lower is better. Each obstacle crossed costs a fixed amount, missing the point costs by distance,
         * and a sharply bent elbow costs a little. The last segment ignores points near the claw, and is not
         * checked against boxes that hold the target itself.
         */
        static double score(Vec3[] joints, Vec3 point, List<Box> obstacles) {
            Vec3 shoulder = joints[0], elbow = joints[1], wrist = joints[2], claw = joints[3];
            int hits = 0;
            for (Box box : obstacles) {
                // The claw has to enter a box that holds its own target, so the last segment is
                // not tested against it. The 0.05 margin counts a point just outside the box as
                // inside.
                boolean target = box.contains(point, 0.05);
                if (passes(shoulder, elbow, box, null) || passes(elbow, wrist, box, null)
                        || (!target && passes(wrist, claw, box, claw))) hits++;
            }
            // Angle at the elbow: 180 is a straight arm, 0 fully folded.
            Vec3 upper = elbow.subtract(shoulder).normalize();
            Vec3 fore = wrist.subtract(elbow).normalize();
            // The dot product is clamped to [-1, 1] so rounding can never push acos out of its
            // domain and yield NaN. Only elbows folded tighter than 70° add cost: a 40° elbow
            // costs 15.
            double elbowAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, upper.scale(-1).dot(fore)))));
            double miss = Math.max(0, claw.distanceTo(point) - 0.14);
            // One crossed obstacle costs 25, the same as missing the point by 25/150 ≈ 0.17 beyond
            // the 0.14 tolerance. So a posture that clips one box but lands on the point beats one
            // that stays clear but falls 0.2 short. Example: one hit, a 0.3 miss and a 50° elbow
            // score 25 + 24 + 10 = 59.
            return hits * 25 + miss * 150 + Math.max(0, 70 - elbowAngle) * 0.5;
        }

        /** A segment hits only where it digs into the box; grazing the surface is fine. */
        private static boolean passes(Vec3 from, Vec3 to, Box b, Vec3 tip) {
            // 25 evenly spaced samples, both ends included.
            for (int i = 0; i <= 24; i++) {
                Vec3 p = from.lerp(to, i / 24.0);
                // Samples within 0.12 of the claw are skipped, so the claw itself touching the
                // work does not count as a hit.
                if (tip != null && p.distanceTo(tip) < 0.12) continue;
                // A negative margin shrinks the box by 0.02 on each side, so a segment only
                // grazing it is not a hit.
                if (b.contains(p, -0.02)) return true;
            }
            return false;
        }
    }
}
