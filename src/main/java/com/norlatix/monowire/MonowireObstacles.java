package com.norlatix.monowire;

import com.norlatix.body.hitbox.BodyBox;
import com.norlatix.body.hitbox.BodyHitboxes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** The oriented boxes a swung wire bounces off. */
public final class MonowireObstacles {

    /** An oriented box: center, unit axes and half extents. */
    public record Box(Vec3 center, Vec3 x, Vec3 y, Vec3 z, Vec3 half) {

        static Box aabb(net.minecraft.world.phys.AABB box) {
            return new Box(box.getCenter(), new Vec3(1, 0, 0), new Vec3(0, 1, 0),
                    new Vec3(0, 0, 1), new Vec3(box.getXsize() / 2.0, box.getYsize() / 2.0,
                            box.getZsize() / 2.0));
        }
    }

    /**
     * @param owner whose body the wire bounces off
     * @param side the arm the wire is strung from
     * @param creatures include living things around the player
     */
    public static List<Box> of(Player owner, HumanoidArm side, boolean creatures, float tick) {
        return of(owner, side, creatures, tick, null);
    }

    /**
     * @param drawnArms when supplied, the body's own arm and hand boxes are
     *        replaced by these
     */
    public static List<Box> of(Player owner, HumanoidArm side, boolean creatures, float tick,
            List<Box> drawnArms) {
        ArrayList<Box> out = new ArrayList<>();
        for (BodyBox box : BodyHitboxes.boxes(owner, tick)) {
            if (drawnArms != null && arm(box.part())) continue;
            out.add(new Box(box.center(), box.axisX(), box.axisY(), box.axisZ(), box.half()));
        }
        if (drawnArms != null) out.addAll(drawnArms);
        if (creatures) {
            net.minecraft.world.phys.AABB range = owner.getBoundingBox().inflate(9.0);
            for (LivingEntity e : owner.level().getEntitiesOfClass(LivingEntity.class, range,
                    e -> e != owner && e.isAlive() && !e.isSpectator() && !e.isInvisible())) {
                out.add(Box.aabb(e.getBoundingBox()));
            }
        }
        return out;
    }

    private static boolean arm(com.norlatix.body.BodyPart part) {
        return switch (part) {
            case LEFT_ARM, RIGHT_ARM, LEFT_HAND, RIGHT_HAND -> true;
            default -> false;
        };
    }
}
