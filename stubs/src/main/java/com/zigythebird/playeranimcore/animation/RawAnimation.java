// Stand-in for the host class com.zigythebird.playeranimcore.animation.RawAnimation (not served by any registry).
package com.zigythebird.playeranimcore.animation;

import java.util.ArrayList;
import java.util.List;

public class RawAnimation {
    public final List<Stage> stages = new ArrayList<>();

    public record Stage(String animation, String loopType) {}
}
