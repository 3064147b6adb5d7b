// Stand-in for the host class net.minecraft.world.entity.LivingEntity: health, damage, effects, attributes, equipment.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO, attackAnim, oAttackAnim;
    public int hurtTime, hurtDuration, deathTime, swingTime;
    public boolean swinging;
    public InteractionHand swingingArm;
    protected boolean dead;
    private float health, absorption;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private LivingEntity lastHurtByMob;
    private Entity lastHurtMob;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); health = getMaxHealth(); }

    /**
     * Handles only effect expiry, timers, the swing animation, item-use countdown and death
     * counting; vanilla also runs movement, the AI step and the rest of the living update.
     */
    @Override public void tick() {
        super.tick();
        activeEffects.values().removeIf(effect -> !effect.tick());
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        oAttackAnim = attackAnim;
        attackAnim = swinging ? swingTime / 6.0F : 0;
        if (isUsingItem() && --useItemRemaining <= 0) stopUsingItem();
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
        if (isDeadOrDying()) deathTime++;
    }

    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.clamp(value, 0.0F, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float value) { absorption = Math.max(0, value); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    @Override public boolean isPickable() { return !isRemoved(); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    /**
     * Fixed at 1 here; vanilla reads the scale attribute.
     */
    public float getScale() { return 1.0F; }

    /**
     * Ignores invulnerableTime, blocking, resistance and enchantment protection, which vanilla
     * applies; only armor reduces the amount between the events.
     */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        float damage = container.getNewDamage();
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armored = CombatRules.getDamageAfterAbsorb(this, damage, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
            container.setNewDamage(damage - container.modifyReduction(DamageContainer.Reduction.ARMOR, damage - armored));
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        damage = Math.max(0, container.getNewDamage());
        float absorbed = Math.min(absorption, damage);
        absorption -= absorbed;
        setHealth(health - (damage - absorbed));
        hurtTime = hurtDuration = 10;
        invulnerableTime = 20;
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
        if (isDeadOrDying()) die(source);
        return true;
    }
    /**
     * Only sets the dead flag after the event; vanilla also drops loot, credits the killer and
     * broadcasts the death.
     */
    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
    }
    public LivingEntity getKillCredit() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity entity) { lastHurtByMob = entity; }
    public Entity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity entity) { lastHurtMob = entity; }
    /**
     * No knockback-resistance scaling or zero-strength early exit here, both of which vanilla
     * applies.
     */
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength));
        if (event.isCanceled()) return;
        strength = event.getStrength();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength), motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2 - push.x, onGround() ? Math.min(0.4, motion.y / 2 + strength) : motion.y, motion.z / 2 - push.z);
        hasImpulse = true;
    }
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }
    public boolean isBlocking() { return false; }
    public boolean isDamageSourceBlocked(DamageSource source) { return false; }
    public boolean isFallFlying() { return false; }
    public boolean onClimbable() { return false; }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute, i -> {})); }
    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    /**
     * Replaces any instance of the same effect outright, with no applicability check or merging of
     * amplifier and duration as vanilla does.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) { activeEffects.put(effect.getEffect().value(), effect); NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effect, source)); return true; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /**
     * Use time is fixed at 72000 ticks, unlike vanilla, which asks the item for its use duration.
     */
    public void startUsingItem(InteractionHand hand) { useItem = getItemInHand(hand); usedHand = hand; useItemRemaining = 72000; }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean sendToSwingingEntity) { swinging = true; swingTime = 0; swingingArm = hand; }
    public float getAttackAnim(float partial) { return oAttackAnim + (attackAnim - oAttackAnim) * partial; }
    public float getSwimAmount(float partial) { return isSwimming() ? 1 : 0; }

    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float v) { yHeadRot = v; }
    @Override public void setYBodyRot(float v) { yBodyRot = v; }
}
