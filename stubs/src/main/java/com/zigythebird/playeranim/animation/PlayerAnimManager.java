// Stand-in for the host class com.zigythebird.playeranim.animation.PlayerAnimManager (not served by any registry).
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import it.unimi.dsi.fastutil.Pair;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Picks the active layer with the highest priority, with a later layer winning a tie, and answers
 * the first-person queries from that layer.
 */
public class PlayerAnimManager {
    private final List<Pair<Integer, IAnimation>> layers = new ArrayList<>();

    public List<Pair<Integer, IAnimation>> getLayers() { return layers; }
    public boolean isActive() { return top() != null; }
    public FirstPersonMode getFirstPersonMode() { IAnimation a = top(); return a == null ? FirstPersonMode.NONE : a.getFirstPersonMode(); }
    public FirstPersonConfiguration getFirstPersonConfiguration() { IAnimation a = top(); return a == null ? new FirstPersonConfiguration() : a.getFirstPersonConfiguration(); }
    public float getFirstPersonTransitionProgress() { return getFirstPersonMode() == FirstPersonMode.NONE ? 0 : 1; }
    /**
     * Leaves both parts untouched, while the library writes the bone's transform into them.
     */
    public void updatePart(ModelPart part, ModelPart wear, PlayerAnimBone bone) {}

    private IAnimation top() {
        IAnimation top = null; int best = Integer.MIN_VALUE;
        for (Pair<Integer, IAnimation> layer : layers) if (layer.right().isActive() && layer.left() >= best) { best = layer.left(); top = layer.right(); }
        return top;
    }
}
