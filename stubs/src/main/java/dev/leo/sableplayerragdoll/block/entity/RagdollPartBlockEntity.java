// Stand-in for the host class dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity (not served by any registry).
package dev.leo.sableplayerragdoll.block.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class RagdollPartBlockEntity extends BlockEntity {
    private BodyPart bodyPart = BodyPart.TORSO;
    private GameProfile profile;

    public RagdollPartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    public BodyPart bodyPart() { return bodyPart; }
    public void configure(BodyPart part, GameProfile profile) { bodyPart = part; this.profile = profile; setChanged(); }
    public void configure(BodyPart part, Player player) { configure(part, player.getGameProfile()); }

    public enum BodyPart implements StringRepresentable {
        HEAD, TORSO, LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG;

        @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
}
