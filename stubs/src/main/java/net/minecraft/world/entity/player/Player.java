// Stand-in for the host class net.minecraft.world.entity.player.Player: inventory, food, abilities, profile, messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION = SynchedEntityData.defineId(Player.class, EntityDataSerializers.BYTE);
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu(this);
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    public final List<Component> receivedMessages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0); }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }
    /**
     * Always false here; the host's player reports spectator mode from its game mode.
     */
    @Override public boolean isSpectator() { return false; }
    @Override public HumanoidArm getMainArm() { return mainArm; }
    public void setMainArm(HumanoidArm arm) { mainArm = arm; }
    public boolean isModelPartShown(PlayerModelPart part) { return (entityData.get(DATA_PLAYER_MODE_CUSTOMISATION) & part.getMask()) == part.getMask(); }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    /**
     * Always false here; the host's player is scoping while using a spyglass.
     */
    public boolean isScoping() { return false; }

    public void displayClientMessage(Component message, boolean actionBar) { receivedMessages.add(message); }
    public void sendSystemMessage(Component message) { receivedMessages.add(message); }

    public void causeFoodExhaustion(float exhaustion) { if (!abilities.invulnerable) foodData.addExhaustion(exhaustion); }
    /**
     * Always true here; the host refuses harm between team members when their team disallows
     * friendly fire.
     */
    public boolean canHarmPlayer(Player other) { return true; }
    public void crit(Entity target) {}
    public void disableShield() {}
    /**
     * Always full strength here; the host scales this from the ticks since the last swing over the
     * attack delay.
     */
    public float getAttackStrengthScale(float partial) { return 1.0F; }
    public float getCurrentItemAttackStrengthDelay() { return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED)); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }
    public ItemEntity drop(ItemStack stack, boolean randomly) { return drop(stack, randomly, false); }
    /**
     * No throw motion or pickup delay is given here; the host's drop sets both on the new item
     * entity.
     */
    public ItemEntity drop(ItemStack stack, boolean randomly, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        if (retainOwnership) item.setThrower(this);
        level().addFreshEntity(item);
        return item;
    }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
            default -> ItemStack.EMPTY;
        };
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
            default -> {}
        }
    }
}
