/*
 * Runs one implant operation for the player riding a surgery chair's foot block, as a stage
 * machine (IDLE, RECLINE, WORK, PRESENT, CLOSE, RAISE) whose stage, kind, implant, arm and body
 * part are synced to clients through entity data. Requests enter through schedule and are refused,
 * started as the primary job (plan for installs, beginRemoval for removals), run beside it as an
 * Assist, or queued. Mechanical arms drive the work through wantsVisit, assigned, visit, accepts
 * and deliver: a visit opens the site or takes out the presented implant, and a delivery installs
 * the item and moves to CLOSE. The server tick checks the chair, ejects and discards the seat, and
 * advances the primary job, the assist and the queue in that order. Clients compute the recline
 * angle from the synced stage and their own stage clock, and the seat is never saved.
 */
package com.norlatix.surgery;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;
import com.norlatix.cyberware.Installing;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

public class SurgerySeat extends Entity {
    /**
     * Recline length in ticks; recline() shortens it for the prone spine case to 0.6 × 30 = 18
     * ticks.
     */
    public static final int RECLINE_TICKS = 30;
    /**
     * closeTicks halves this to 10 ticks for STANDARD jobs.
     */
    public static final int CLOSE_TICKS = 20;
    /**
     * raiseTicks gives 0 for STANDARD; the spine raise holds for 0.4 × 30 = 12 ticks, then eases
     * back over 18.
     */
    public static final int RAISE_TICKS = 30;

    public static final int PRESENT_TIMEOUT = 200;

    /**
     * Assist timeout, counted from the moment its site opened, or from the start of WORK while it
     * is still unopened.
     */
    public static final int WORK_TIMEOUT = 400;

    /**
     * Window after an extraction during which handBack matches the removed item and an empty seat
     * is kept alive.
     */
    public static final int HAND_BACK_TICKS = 400;

    /**
     * The two recline targets; target() picks PRONE for SPINE and SUPINE otherwise.
     */
    public static final float SUPINE_DEGREES = 72.0F;

    public static final float PRONE_DEGREES = 90.0F;

    /**
     * Added to the seat's Y in positionRider.
     */
    static final double RIDER_LIFT = 0.04;

    /**
     * Synced by ordinal, so reordering the constants changes what clients decode; stage() clamps
     * out-of-range values to the last constant.
     */
    public enum Stage { IDLE, RECLINE, WORK, PRESENT, CLOSE, RAISE }

    public enum Kind { STANDARD, LIMB, SPINE }

    private static final EntityDataAccessor<Integer> STAGE =
        SynchedEntityData.defineId(SurgerySeat.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> KIND =
        SynchedEntityData.defineId(SurgerySeat.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> REMOVING =
        SynchedEntityData.defineId(SurgerySeat.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<ItemStack> IMPLANT =
        SynchedEntityData.defineId(SurgerySeat.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Optional<BlockPos>> ARM =
        SynchedEntityData.defineId(SurgerySeat.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /**
     * Holds the BodyPart ordinal plus one, so 0 means no part.
     */
    private static final EntityDataAccessor<Integer> PART =
        SynchedEntityData.defineId(SurgerySeat.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RIPPED =
        SynchedEntityData.defineId(SurgerySeat.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<ItemStack> ASSIST_IMPLANT =
        SynchedEntityData.defineId(SurgerySeat.class, EntityDataSerializers.ITEM_STACK);
    /**
     * The presence of an arm here is what makes busy() and assisting() report an assist.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> ASSIST_ARM =
        SynchedEntityData.defineId(SurgerySeat.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);

    /**
     * FIFO of waiting requests; startQueued only looks at the head, so a head that cannot start
     * holds back all later entries.
     */
    private final List<Surgery.Request> queue = new ArrayList<>();

    /**
     * The install request of the primary job; installs use it on delivery, and beginRemoval leaves
     * it untouched.
     */
    private Surgery.Request current;

    /**
     * Server-side second job, null when there is none; ASSIST_IMPLANT and ASSIST_ARM mirror it for
     * clients.
     */
    private Assist assist;

    private Surgery.Removal removal;

    /**
     * Copy of the last removed implant, kept for a hand back until HAND_BACK_TICKS pass.
     */
    private ItemStack extracted = ItemStack.EMPTY;

    /**
     * Set once the primary site is open; accepts requires it, and canLeave lets the patient leave
     * WORK only while it is still false.
     */
    private boolean opened;

    /**
     * Records that the patient was already hurt or punched during this job, so deliver does not
     * hurt them twice and giveUp closes rather than idles.
     */
    private boolean treated;

    /**
     * Starting at -1000 keeps the hand-back window shut at tick 0, since 0 - (-1000) = 1000 ≥ 400.
     */
    private int extractedAt = -1000;

    /**
     * Server-only stage clock; clients keep clientStageStart instead, because this value is not
     * synced.
     */
    private int stageStart;

    private int clientStageStart;

    private int openedAt;

    public SurgerySeat(EntityType<?> type, Level level) {
        super(type, level);
        // The seat has no physics; it only carries the rider.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Zero defaults decode as IDLE, STANDARD and no part.
        builder.define(STAGE, 0)
            .define(KIND, 0)
            .define(REMOVING, false)
            .define(IMPLANT, ItemStack.EMPTY)
            .define(ARM, Optional.empty())
            .define(PART, 0)
            .define(RIPPED, false)
            .define(ASSIST_IMPLANT, ItemStack.EMPTY)
            .define(ASSIST_ARM, Optional.empty());
    }

    public Stage stage() {
        return Stage.values()[Mth.clamp(entityData.get(STAGE), 0, Stage.values().length - 1)];
    }

    public Kind kind() {
        return Kind.values()[Mth.clamp(entityData.get(KIND), 0, Kind.values().length - 1)];
    }

    public boolean removing() {
        return entityData.get(REMOVING);
    }

    public ItemStack implant() {
        return entityData.get(IMPLANT);
    }

    public BlockPos arm() {
        return entityData.get(ARM).orElse(null);
    }

    /**
     * Example: PART 0 gives index -1 and returns null; PART 3 returns BodyPart.values()[2].
     */
    public BodyPart part() {
        int index = entityData.get(PART) - 1;
        return index >= 0 && index < BodyPart.values().length ? BodyPart.values()[index] : null;
    }

    public boolean ripped() {
        return entityData.get(RIPPED);
    }

    public boolean operating() {
        return stage() != Stage.IDLE;
    }

    /**
     * Stays true after the primary job goes idle while an assist is still in WORK or CLOSE.
     */
    public boolean busy() {
        return operating() || entityData.get(ASSIST_ARM).isPresent();
    }

    public boolean assisting(BlockPos arm) {
        return arm != null && arm.equals(entityData.get(ASSIST_ARM).orElse(null));
    }

    public ItemStack assistImplant() {
        return entityData.get(ASSIST_IMPLANT);
    }

    public BlockPos assistArm() {
        return entityData.get(ASSIST_ARM).orElse(null);
    }

    /**
     * Only a Player first passenger counts as the patient.
     */
    public Player patient() {
        return getFirstPassenger() instanceof Player player ? player : null;
    }

/**
 * The patient may leave when idle, during WORK before the site opens, or during PRESENT, and only
 * if any assist is still unopened in WORK; a primary job in CLOSE, for example, keeps them seated.
 */
public boolean canLeave() {
    return (!operating() || stage() == Stage.WORK && !opened || stage() == Stage.PRESENT)
        && (assist == null || assist.stage == Stage.WORK && !assist.opened);
}

    /**
     * Each stage change restarts the server clock that stageTicks and stageTime read.
     */
    private void stage(Stage stage) {
        entityData.set(STAGE, stage.ordinal());
        stageStart = this.tickCount;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        //the client restarts its own stage clock whenever the synced stage changes
        if (level().isClientSide() && data == STAGE) {
            clientStageStart = this.tickCount;
        }
    }

    /**
     * Clients read their own clock, restarted in onSyncedDataUpdated, because stageStart is never
     * synced.
     */
    public float stageTime(float partialTick) {
        return this.tickCount - (level().isClientSide() ? clientStageStart : stageStart) + partialTick;
    }

    int stageTicks() {
        return this.tickCount - stageStart;
    }

    int openTicks() {
        return this.tickCount - openedAt;
    }

    public boolean opened() {
        return opened;
    }

    boolean treated() {
        return treated;
    }

    public BlockPos chair() {
        return blockPosition();
    }

    /**
     * Falls back to NORTH when the block at the seat is no longer a chair.
     */
    public Direction facing() {
        BlockState state = level().getBlockState(chair());
        return state.getBlock() instanceof SurgeryChairBlock
            ? state.getValue(SurgeryChairBlock.FACING)
            : Direction.NORTH;
    }

    /**
     * The patient faces away from the chair's facing.
     */
    public float patientYaw() {
        return facing().getOpposite().toYRot();
    }

    /**
     * Example: facing EAST, the step is (1, 0), so the point lies 0.3 east of the foot block's
     * bottom centre and 10/16 = 0.625 above it.
     */
    static Vec3 hip(BlockPos foot, Direction facing) {
        return Vec3.atBottomCenterOf(foot)
            .add(facing.getStepX() * 0.3, 10.0D / 16.0D, facing.getStepZ() * 0.3);
    }

    /**
     * Smoothstep on a clamped input: x = 0.5 gives 0.25 × 2 = 0.5, and x = 0.25 gives 0.0625 × 2.5
     * = 0.15625.
     */
    static float ease(float x) {
        x = Mth.clamp(x, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Uses the chair block entity's own recline angle, or 0 when it is missing.
     */
    public float rest(float partialTick) {
        return level().getBlockEntity(chair()) instanceof SurgeryChairBlockEntity chair
            ? chair.recline(partialTick) : 0.0F;
    }

    /**
     * STANDARD jobs follow the chair alone; other kinds blend from the chair's rest angle toward
     * target(). Example: supine, rest 10, RECLINE at t = 15 gives ease(0.5) = 0.5, so 10 + 0.5 ×
     * (72 - 10) = 41 degrees.
     */
    public float recline(float partialTick) {
        float rest = rest(partialTick);
        if (kind() == Kind.STANDARD) {
            return rest;
        }
        float t = stageTime(partialTick);
        boolean prone = kind() == Kind.SPINE;
        float progress = switch (stage()) {
            case IDLE -> 0.0F;
            case RECLINE -> ease(t / (RECLINE_TICKS * (prone ? 0.6F : 1.0F)));
            //ease out to the comfort rest
            case RAISE -> prone
                ? 1.0F - ease((t - RAISE_TICKS * 0.4F) / (RAISE_TICKS * 0.6F))
                : 1.0F - ease(t / RAISE_TICKS);
            // WORK, PRESENT and CLOSE hold the full target angle.
            default -> 1.0F;
        };
        return rest + progress * (target() - rest);
    }

    public float target() {
        return kind() == Kind.SPINE ? PRONE_DEGREES : SUPINE_DEGREES;
    }

    public static int closeTicks(Kind kind) {
        return kind == Kind.STANDARD ? CLOSE_TICKS / 2 : CLOSE_TICKS;
    }

    public static int raiseTicks(Kind kind) {
        return kind == Kind.STANDARD ? 0 : RAISE_TICKS;
    }

    /**
     * All job logic runs on the server only.
     */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        BlockState state = level().getBlockState(chair());
        Player patient = patient();
        // The seat must sit on a chair's FOOT half; otherwise the job is aborted, the rider is put
        // off and the seat is removed.
        if (!(state.getBlock() instanceof SurgeryChairBlock)
            || state.getValue(SurgeryChairBlock.PART) != BedPart.FOOT) {
            abort(patient);
            ejectPassengers();
            discard();
            return;
        }

        // A patient missing BODY is ejected, but only at a point where canLeave allows it.
        if (patient != null
            && canLeave()
            && LimbAttachments.get(patient).isMissing(BodyPart.BODY)) {
            ejectPassengers();
            patient = null;
        }

        if (patient == null) {
            abort(null);
            // With no patient, the seat waits out the hand-back window before discarding itself.
            if (!extracted.isEmpty() && this.tickCount - extractedAt < HAND_BACK_TICKS) {
                return; //stay until the extracted implant can be handed back
            }
            discard();
            return;
        }
        patient.setYBodyRot(patientYaw());

        // The primary job advances first, then the assist, and the queue comes last, so a slot
        // freed during this tick can be filled in the same tick.
        if (operating()) {
            Surgery.advance(this, patient);
        }
        if (assist != null) {
            assist.tick(patient);
        }
        startQueued(patient);
    }

    //a request already running or queued is refused; otherwise it starts, assists or waits in the queue
    void schedule(Player patient, Surgery.Request request) {
        if (scheduled(request)) {
            patient.displayClientMessage(Component.translatable(
                "message.norlatix.surgery_already_scheduled", request.item().getHoverName()), true);
            return;
        }
        // A non-null component is a refusal and is shown to the patient.
        Component refusal = Surgery.check(this, patient, request);
        if (refusal != null) {
            patient.displayClientMessage(refusal, true);
            return;
        }
        // Checked before canAssist so that an idle seat takes the request as its primary job.
        if (startable(request)) {
            Surgery.begin(this, patient, request, false);
            return;
        }
        if (canAssist(request)) {
            Surgery.begin(this, patient, request, true);
            return;
        }
        queue.add(request);
        // The number shown is the count of entries ahead of this one; the first queued request
        // shows 0.
        patient.displayClientMessage(Component.translatable("message.norlatix.surgery_queued",
            request.item().getHoverName(), queue.size() - 1), true);
    }

    /**
     * Installs are matched with Request.same against the current, assist and queued requests;
     * removals are matched with equals against the running removal.
     */
    private boolean scheduled(Surgery.Request request) {
        if (current != null && current.same(request)) {
            return true;
        }
        if (removal != null && removal.equals(request.removal())) {
            return true;
        }
        if (assist != null && assist.request.same(request)) {
            return true;
        }
        return queue.stream().anyMatch(request::same);
    }

    /**
     * While an assist is alive, only a STANDARD install may start as the primary job beside it.
     */
    private boolean startable(Surgery.Request request) {
        return !operating() && (assist == null
            || request.removal() == null && Surgery.kind(request.item()) == Kind.STANDARD);
    }

    /**
     * An assist needs a STANDARD install running with an arm already assigned, must itself be a
     * STANDARD install that is not arm hardware, and needs SurgeryStock to find a supplier for
     * that arm.
     */
    private boolean canAssist(Surgery.Request request) {
        return assist == null
            && operating()
            && kind() == Kind.STANDARD
            && arm() != null
            && request.removal() == null
            && Surgery.kind(request.item()) == Kind.STANDARD
            && !Surgery.armHardware(request.item())
            && SurgeryStock.supplier(this, request.item(), arm()) != null;
    }

    void reaim(Player patient) {
        if (current != null) {
            Surgery.aim(patient, current);
        }
    }

    /**
     * Only the head is tried; the primary slot is preferred, and the flag passed to begin is true
     * when the head starts as an assist.
     */
    private void startQueued(Player patient) {
        if (queue.isEmpty()) {
            return;
        }
        Surgery.Request next = queue.getFirst();
        boolean primary = startable(next);
        if (!primary && !canAssist(next)) {
            return;
        }
        queue.removeFirst();
        Surgery.begin(this, patient, next, !primary);
    }

    void assist(Surgery.Request request, BlockPos arm) {
        assist = new Assist(request, arm);
        // The synced copies hold a count of 1 whatever the request's stack size.
        entityData.set(ASSIST_IMPLANT, request.item().copyWithCount(1));
        entityData.set(ASSIST_ARM, Optional.of(arm));
    }

    /**
     * Ignored when there is no patient or a primary job is already running; otherwise it resets
     * every per-job flag before the first stage.
     */
    void plan(Surgery.Request request, ItemStack stack, BlockPos arm) {
        Player patient = patient();
        if (patient == null || operating()) {
            return;
        }
        current = request;
        Kind kind = Surgery.kind(stack);
        BodyPart part = kind == Kind.LIMB ? CyberLimbs.target(patient, stack) : null;
        if (part != null) {
            CyberLimbs.request(patient, part);
        }

        entityData.set(IMPLANT, stack.copyWithCount(1));
        entityData.set(KIND, kind.ordinal());
        entityData.set(REMOVING, false);
        entityData.set(ARM, Optional.of(arm));
        // Stores ordinal + 1 so that 0 keeps meaning no part.
        entityData.set(PART, part == null ? 0 : part.ordinal() + 1);
        entityData.set(RIPPED, false);
        removal = null;
        treated = false;
        opened = false;

        // STANDARD jobs skip reclining and go straight to WORK; LIMB and SPINE jobs recline first.
        if (kind == Kind.STANDARD) {
            work();
        } else {
            stage(Stage.RECLINE);
        }
    }

    void work() {
        // Removals go to PRESENT, where an arm visit takes the implant out, instead of to WORK.
        stage(removing() ? Stage.PRESENT : Stage.WORK);
        //no arm visit is needed, so the site counts as open at once
        if (!removing() && !needsVisit()) {
            open();
        }

        if (removing() && kind() != Kind.STANDARD) {
            Player patient = patient();
            if (patient != null) {
                patient.displayClientMessage(Component.translatable(
                    "message.norlatix.surgery_exposed"), true);
            }
        }
    }

    private void open() {
        opened = true;
        openedAt = this.tickCount;
    }

    /**
     * STANDARD always needs a visit; SPINE never does; LIMB needs one only when the target is BODY
     * or is still attached and has no cyber limb yet. With no patient the answer is false.
     */
    private boolean needsVisit() {
        Player patient = patient();
        if (patient == null) {
            return false;
        }
        return switch (kind()) {
            case STANDARD -> true;
            case LIMB -> {
                BodyPart part = part();
                yield part != null
                    && (part == BodyPart.BODY || !LimbAttachments.get(patient).isMissing(part))
                    && !CyberLimbs.has(patient, part);
            }
            case SPINE -> false;
        };
    }

    /**
     * Refused only while a primary job is running; ARM is cleared so that the first arm to call
     * assigned with claim takes the job.
     */
    boolean beginRemoval(Surgery.Removal request, ItemStack expected) {
        if (operating()) {
            return false;
        }
        removal = request;
        //category -3 marks a limb removal
        Kind kind = request.category() == Surgery.LIMBS ? Kind.LIMB : Surgery.kind(expected);
        entityData.set(IMPLANT, expected.copyWithCount(1));
        entityData.set(KIND, kind.ordinal());
        entityData.set(REMOVING, true);
        entityData.set(ARM, Optional.empty());
        entityData.set(PART, request.category() == Surgery.LIMBS ? Surgery.limb(request).ordinal() + 1 : 0);
        entityData.set(RIPPED, false);
        treated = false;
        opened = false;
        if (kind == Kind.STANDARD) {
            work();
        } else {
            stage(Stage.RECLINE);
        }
        return true;
    }

    boolean wantsVisit(BlockPos arm, boolean claim) {
        // An assisting arm is routed only to the assist; other arms go through the primary checks,
        // and may claim the job.
        if (assisting(arm)) {
            return assist != null && assist.wantsVisit();
        }
        return wantsVisit() && assigned(arm, claim);
    }

    private boolean wantsVisit() {
        if (patient() == null) {
            return false;
        }
        // In PRESENT a visit is wanted while an item is still on offer; in WORK only for an
        // unopened install that needs a visit.
        if (stage() == Stage.PRESENT) {
            return !presented().isEmpty();
        }
        return stage() == Stage.WORK && !removing() && !opened && needsVisit();
    }

    /**
     * The assist's arm is never assigned to the primary job. A stored arm whose block no longer
     * holds an ArmBlockEntity counts as free, so any arm gets true and, with claim, takes over.
     */
    boolean assigned(BlockPos arm, boolean claim) {
        if (assisting(arm)) {
            return false;
        }
        BlockPos current = arm();
        if (current != null && !(level().getBlockEntity(current) instanceof ArmBlockEntity)) {
            current = null;
        }
        if (current == null) {
            if (claim) {
                entityData.set(ARM, Optional.of(arm));
            }
            return true;
        }
        return current.equals(arm);
    }

    /**
     * Returns what the arm should carry away: the extracted implant in PRESENT, the severed limb
     * item after a limb visit, and an empty stack otherwise.
     */
    ItemStack visit(BlockPos arm) {
        Player patient = patient();
        if (patient != null && assisting(arm)) {
            if (assist != null && assist.wantsVisit()) {
                assist.visit(patient);
            }
            return ItemStack.EMPTY;
        }
        if (patient != null && assigned(arm, true)) {
            if (stage() == Stage.PRESENT) {
                return extract();
            }
            if (!wantsVisit()) {
                return ItemStack.EMPTY;
            }
            treated = true;
            if (kind() == Kind.STANDARD) {
                Surgery.punch(patient, Surgery.site(this, implant(), 0.0F));
                open();
                return ItemStack.EMPTY;
            }
            // Only LIMB jobs get here, because needsVisit is false for SPINE.
            BodyPart part = part();
            Surgery.hurt(patient, Kind.LIMB);
            Surgery.rip(patient, part);
            entityData.set(RIPPED, true);
            open();
            return Surgery.severed(part);
        }
        return ItemStack.EMPTY;
    }

    ItemStack presented() {
        return stage() == Stage.PRESENT && removal != null ? implant() : ItemStack.EMPTY;
    }

    /**
     * The site is computed before the removal; the job moves to CLOSE even when the removal
     * returned nothing.
     */
    private ItemStack extract() {
        Player patient = patient();
        if (presented().isEmpty() || patient == null) {
            return ItemStack.EMPTY;
        }
        Vec3 at = Surgery.site(this, implant(), 0.0F);
        ItemStack removed = Surgery.remove(patient, removal);
        Kind kind = kind();
        removal = null;
        entityData.set(IMPLANT, ItemStack.EMPTY);
        if (!removed.isEmpty()) {
            extracted = removed.copy();
            extractedAt = this.tickCount;
            treated = true;
            if (kind == Kind.STANDARD) {
                Surgery.punch(patient, at);
            } else {
                Surgery.hurt(patient, kind);
            }
        }
        stage(Stage.CLOSE);
        return removed;
    }

    boolean accepts(ItemStack stack, BlockPos arm) {
        if (assisting(arm)) {
            return patient() != null && assist != null && assist.accepts(stack);
        }
        return accepts(stack) && assigned(arm, false);
    }

    /**
     * The primary job takes only the exact planned item, with the same components, and only once
     * the site is open.
     */
    private boolean accepts(ItemStack stack) {
        return patient() != null
            && stage() == Stage.WORK
            && !removing()
            && opened
            && ItemStack.isSameItemSameComponents(stack, implant());
    }

    void deliver(ItemStack stack, BlockPos arm) {
        Player patient = patient();
        if (patient == null) {
            return;
        }
        if (assisting(arm)) {
            if (assist != null) {
                assist.deliver(patient, stack);
            }
            return;
        }
        //limb and spine jobs hurt on delivery unless a visit already did
        if (!treated && kind() != Kind.STANDARD) {
            Surgery.hurt(patient, kind());
        }
        treated = true;
        // Installs the planned request, then clears it along with the synced implant before
        // closing.
        Surgery.install(patient, current, stack);
        current = null;
        entityData.set(IMPLANT, ItemStack.EMPTY);
        entityData.set(RIPPED, false);
        stage(Stage.CLOSE);
    }

    /**
     * Matches only a non-empty stack equal to the extracted item, with the same components, inside
     * the window.
     */
    boolean handBack(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return !extracted.isEmpty()
            && this.tickCount - extractedAt < HAND_BACK_TICKS
            && ItemStack.isSameItemSameComponents(stack, extracted);
    }

    /**
     * Clearing extracted first allows only one hand back; the item goes to the patient, or is
     * dropped at the seat when no one is riding.
     */
    void receiveHandBack(ItemStack stack) {
        extracted = ItemStack.EMPTY;
        Player patient = patient();
        if (patient != null) {
            Installing.returnItem(patient, stack);
            patient.displayClientMessage(Component.translatable(
                "message.norlatix.surgery_handed_back", stack.getHoverName()), true);
        } else {
            spawnAtLocation(stack);
        }
    }

    /**
     * Clears the patient's requests and the job; an untreated STANDARD job returns straight to
     * IDLE, while the others close.
     */
    void giveUp() {
        Player patient = patient();
        if (patient != null) {
            patient.displayClientMessage(Component.translatable("message.norlatix.surgery_timeout"), true);
        }
        if (patient != null) {
            Surgery.clearRequests(patient);
        }
        removal = null;
        current = null;
        entityData.set(IMPLANT, ItemStack.EMPTY);
        entityData.set(RIPPED, false);
        //nothing was placed, nothing is owed
        if (!treated && kind() == Kind.STANDARD) {
            stage(Stage.IDLE);
        } else {
            stage(Stage.CLOSE);
        }
    }

    /**
     * Lets other classes move the stage; it restarts the server clock like any other stage change.
     */
    void next(Stage stage) {
        stage(stage);
    }

    Surgery.Removal removal() {
        return removal;
    }

    /**
     * The queue and the assist are dropped even when idle; the primary job is reset only while it
     * is operating.
     */
    private void abort(Player patient) {
        queue.clear();
        if (assist != null) {
            assist.end();
        }
        if (!operating()) {
            return;
        }
        if (patient != null) {
            Surgery.clearRequests(patient);
        }
        entityData.set(IMPLANT, ItemStack.EMPTY);
        entityData.set(RIPPED, false);
        removal = null;
        current = null;
        stage(Stage.IDLE);
    }

    /**
     * A second STANDARD install running beside the primary job with its own arm, clock and flags;
     * it goes from WORK to CLOSE and then ends.
     */
    private final class Assist {
        final Surgery.Request request;
        final BlockPos arm;

        Stage stage = Stage.WORK;
        int stageStart = SurgerySeat.this.tickCount;
        int openedAt;
        boolean opened;
        boolean treated;

        Assist(Surgery.Request request, BlockPos arm) {
            this.request = request;
            this.arm = arm;
        }

        /**
         * An untreated assist that times out ends without closing; a treated one closes, and the
         * close lasts closeTicks(STANDARD) = 10 ticks before recovery.
         */
        void tick(Player patient) {
            int t = SurgerySeat.this.tickCount - stageStart;
            if (stage == Stage.WORK) {
                int waited = opened ? SurgerySeat.this.tickCount - openedAt : t;
                if (waited >= WORK_TIMEOUT) {
                    patient.displayClientMessage(Component.translatable(
                        "message.norlatix.surgery_timeout"), true);
                    if (treated) {
                        close();
                    } else {
                        end();
                    }
                }
            } else if (stage == Stage.CLOSE && t >= closeTicks(Kind.STANDARD)) {
                Surgery.recover(patient, Kind.STANDARD);
                end();
            }
        }

        boolean wantsVisit() {
            return stage == Stage.WORK && !opened;
        }

        void visit(Player patient) {
            treated = true;
            Surgery.punch(patient, Surgery.site(SurgerySeat.this, request.item(), 0.0F));
            opened = true;
            openedAt = SurgerySeat.this.tickCount;
        }

        boolean accepts(ItemStack stack) {
            return stage == Stage.WORK && opened && ItemStack.isSameItemSameComponents(stack, request.item());
        }

        /**
         * After installing, the primary job is re-aimed, then the assist closes.
         */
        void deliver(Player patient, ItemStack stack) {
            Surgery.install(patient, request, stack);
            reaim(patient);
            close();
        }

        void close() {
            stage = Stage.CLOSE;
            stageStart = SurgerySeat.this.tickCount;
            entityData.set(ASSIST_IMPLANT, ItemStack.EMPTY);
        }

        /**
         * Clearing ASSIST_ARM makes busy() and assisting() drop the assist on clients too.
         */
        void end() {
            assist = null;
            entityData.set(ASSIST_IMPLANT, ItemStack.EMPTY);
            entityData.set(ASSIST_ARM, Optional.empty());
        }
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Only one rider fits.
        return getPassengers().isEmpty();
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        if (!hasPassenger(passenger)) {
            return;
        }
        moveFunction.accept(passenger, getX(), getY() + RIDER_LIFT, getZ());
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        clamp(passenger);
    }

    /**
     * Keeps the head within 100 degrees of patientYaw. Example: with yaw 0 and yRot 150, relative
     * is 150 and limited is 100, so both yRot and yRotO drop by 50; shifting yRotO too avoids an
     * interpolated jump.
     */
    private void clamp(Entity passenger) {
        passenger.setYBodyRot(patientYaw());
        float relative = Mth.wrapDegrees(passenger.getYRot() - patientYaw());
        float limited = Mth.clamp(relative, -100.0F, 100.0F);
        passenger.yRotO += limited - relative;
        passenger.setYRot(passenger.getYRot() + limited - relative);
        passenger.setYHeadRot(passenger.getYRot());
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Tries the clockwise side, the opposite side, then behind the chair, each needing two
        // empty collision shapes; otherwise it sets the rider on top of the chair.
        Direction side = facing().getClockWise();
        for (Direction d : new Direction[] { side, side.getOpposite(), facing().getOpposite() }) {
            BlockPos pos = chair().relative(d);
            if (level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()
                && level().getBlockState(pos.above()).getCollisionShape(level(), pos.above()).isEmpty()) {
                return Vec3.atBottomCenterOf(pos);
            }
        }
        return Vec3.atBottomCenterOf(chair()).add(0.0D, 1.0D, 0.0D);
    }

    @Override
    public boolean shouldRiderSit() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // The seat is not saved, which is why both save-data methods are empty.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
