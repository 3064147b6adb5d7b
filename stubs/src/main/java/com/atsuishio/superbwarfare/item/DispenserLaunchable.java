// Stand-in for the host class com.atsuishio.superbwarfare.item.DispenserLaunchable (not served by any registry).
package com.atsuishio.superbwarfare.item;

import com.atsuishio.superbwarfare.item.projectile.AbstractProjectileDispenseBehavior;

public interface DispenserLaunchable {
    AbstractProjectileDispenseBehavior getLaunchBehavior();
}
