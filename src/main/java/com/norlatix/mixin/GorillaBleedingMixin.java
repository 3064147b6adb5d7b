/*
 * Four injections on LivingEntity consult GorillaBleeding. The hurt method is wrapped so that
 * bleeding damage snapshots the invulnerability timer, the hurt-animation fields and lastHurt,
 * then puts them back unless health rose during the call. The flag arguments of setSprinting and
 * setJumping are forced to false while bleeding is active, and jumpFromGround is cancelled at its
 * head.
 */
package com.norlatix.mixin;

import com.norlatix.cyberware.GorillaBleeding;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Handles gorilla bleeding on living entities.
///
/// Bleeding damage leaves the invulnerability and hurt-animation state as it was, unless the entity
/// gained health, and a bleeding entity can neither sprint nor jump.
@Mixin(LivingEntity.class)
public abstract class GorillaBleedingMixin {
    /**
     * This field is shadowed so the wrapper can save and restore the damage amount the entity last
     * took.
     */
    @Shadow
    protected float lastHurt;

    @WrapMethod(method = "hurt")
    private boolean chrome$bleed(DamageSource source, float damage, Operation<Boolean> original) {
        // Any damage type other than bleeding goes straight to the original hurt, with no
        // snapshot.
        if (!source.is(GorillaBleeding.DAMAGE_TYPE)) return original.call(source, damage);

        LivingEntity e = (LivingEntity) (Object) this;
        // The values are captured before the call, so a bleed hit that is restored leaves these
        // fields exactly as they were before it.
        int invulnerable = e.invulnerableTime;
        int hurt = e.hurtTime;
        int duration = e.hurtDuration;
        float last = this.lastHurt;
        float health = e.getHealth();
        try {
            return original.call(source, damage);
        } finally {
            // For example, health 10 before and 9 after means the fields are restored, while 10
            // before and 12 after keeps the new values. Because the restore runs in finally, it
            // also happens if hurt throws.
            if (e.getHealth() <= health) {
                e.invulnerableTime = invulnerable;
                e.hurtTime = hurt;
                e.hurtDuration = duration;
                this.lastHurt = last;
            }
        }
    }

    @ModifyVariable(method = "setSprinting", at = @At("HEAD"), argsOnly = true)
    private boolean chrome$noBleedingSprint(boolean sprinting) {
        // Only a true request is changed. Passing false still stops sprinting as usual.
        return sprinting && !GorillaBleeding.active((LivingEntity) (Object) this);
    }

    @ModifyVariable(method = "setJumping", at = @At("HEAD"), argsOnly = true)
    private boolean chrome$noBleedingAiJump(boolean jumping) {
        // Like the sprint hook, this turns a request to jump into false while bleeding, and leaves
        // false as it is.
        return jumping && !GorillaBleeding.active((LivingEntity) (Object) this);
    }

    /// Cancels the jump of a bleeding entity.
    @Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true)
    private void chrome$noBleedingJump(CallbackInfo ci) {
        if (GorillaBleeding.active((LivingEntity) (Object) this)) {
            ci.cancel();
        }
    }
}
