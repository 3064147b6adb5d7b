package com.norlatix.client.compat;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pathways.HandRenderer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Iris draws first-person hands in a solid and a translucent pass; this tells which pass a stack
 * belongs to.
 */
public final class IrisHands {

    /**
     * Checked once, so Iris classes are only touched when Iris is loaded.
     */
    private static final boolean LOADED = ModList.get().isLoaded("iris");

    /** True when a shader pack is in use and the current hand pass is not the one the stack is drawn in. */
    public static boolean otherPass(ItemStack stack) {
        if (!LOADED || !Iris.isPackInUseQuick()) return false;
        // Equal means mismatch: a solid pass with a translucent stack, or a translucent pass with
        // a solid stack.
        return HandRenderer.INSTANCE.isRenderingSolid()
                == HandRenderer.INSTANCE.isHandTranslucent(stack);
    }
}
