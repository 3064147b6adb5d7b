// Stand-in for the host class com.simibubi.create.foundation.ponder.CreateSceneBuilder (not served by any registry).
package com.simibubi.create.foundation.ponder;

import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import java.util.function.Consumer;
import java.util.function.Function;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Every call here records and draws nothing, and the overlay and effect calls hand back fresh
 * empty objects, so a scene built through this stub stays empty, unlike the public builder, which
 * adds each step to the scene.
 */
public class CreateSceneBuilder {
    public final SceneBuilder base;
    private final World world = new World();
    private final Overlay overlay = new Overlay();
    private final Effects effects = new Effects();

    public CreateSceneBuilder(SceneBuilder base) { this.base = base; }
    public World world() { return world; }
    public Overlay overlay() { return overlay; }
    public Effects effects() { return effects; }
    public void title(String sceneId, String title) {}
    public void configureBasePlate(int xOffset, int zOffset, int size) {}
    public void showBasePlate() {}
    public void idle(int ticks) {}
    public void markAsFinished() {}

    public static class World {
        public void showSection(Selection selection, Direction fadeInDirection) {}
        public void setKineticSpeed(Selection selection, float speed) {}
        public void createItemOnBeltLike(BlockPos location, Direction insertionSide, ItemStack stack) {}
        public void removeItemsFromBelt(BlockPos location) {}
        public void createEntity(Function<Level, Entity> factory) {}
        public <T extends Entity> void modifyEntities(Class<T> type, Consumer<T> entityCallBack) {}
        public void instructArm(BlockPos armLocation, ArmBlockEntity.Phase phase, ItemStack heldItem, int targetedPoint) {}
    }

    public static class Overlay {
        public Element showText(int duration) { return new Element(); }
        public Element showOutlineWithText(Selection selection, int duration) { return new Element(); }
        public Element showControls(Vec3 sceneSpace, Pointing direction, int duration) { return new Element(); }
    }

    public static class Element {
        public Element text(String defaultText) { return this; }
        public Element colored(PonderPalette color) { return this; }
        public Element pointAt(Vec3 vec) { return this; }
        public Element placeNearTarget() { return this; }
        public Element attachKeyFrame() { return this; }
        public Element rightClick() { return this; }
        public Element withItem(ItemStack stack) { return this; }
    }

    public static class Effects {
        public Emitter simpleParticleEmitter(ParticleOptions data, Vec3 motion) { return new Emitter(); }
        public void emitParticles(Vec3 location, Emitter emitter, float amountPerCycle, int cycles) {}
        public void rotationDirectionIndicator(BlockPos pos) {}
        public void indicateSuccess(BlockPos pos) {}
    }

    public static class Emitter {
    }
}
