/*
 * Replaces the generated labels of four client-config entries with translated text in the config
 * sub-menu screen. Any other spec, and any other path within this one, keeps the default humanized
 * name.
 */
package com.norlatix.mixin.client;

import com.norlatix.config.NorlatixConfig;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.createmod.catnip.config.ui.SubMenuConfigScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Friendlier names for the VFX entries in the client config screen. */
@Mixin(value = SubMenuConfigScreen.class, remap = false)
public abstract class ConfigLabelsMixin {

    @Shadow
    protected ModConfigSpec spec;

    /**
     * Hooks the lambda named lambda$init$8 and wraps each value that toHumanReadable returns
     * there. The path is the lambda's own String argument, which is why argsOnly is set.
     */
    @ModifyExpressionValue(
            method = "lambda$init$8",
            at = @At(value = "INVOKE", target = "Lnet/createmod/catnip/config/ui/SubMenuConfigScreen;toHumanReadable(Ljava/lang/String;)Ljava/lang/String;"))
    private String chrome$visualLabels(String base, @Local(argsOnly = true) String path) {
        // The same screen class serves every spec, so the spec is checked by identity and only the
        // mod's CLIENT spec is relabeled.
        if (spec != NorlatixConfig.CLIENT) return base;
        return switch (path) {
            case "cyberpsychosis_vfx" -> Component.translatable("config.norlatix.psychosis_vfx").getString();
            case "time_slow_vfx" -> Component.translatable("config.norlatix.time_slow_vfx").getString();
            case "berserk_vfx" -> Component.translatable("config.norlatix.berserk_vfx").getString();
            case "quickhack_vfx" -> Component.translatable("config.norlatix.quickhack_vfx").getString();
            default -> base;
        };
    }
}
