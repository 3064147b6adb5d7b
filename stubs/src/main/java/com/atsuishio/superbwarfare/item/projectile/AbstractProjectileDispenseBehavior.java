// Stand-in for the host class com.atsuishio.superbwarfare.item.projectile.AbstractProjectileDispenseBehavior (not served by any registry).
package com.atsuishio.superbwarfare.item.projectile;

public abstract class AbstractProjectileDispenseBehavior {
}
