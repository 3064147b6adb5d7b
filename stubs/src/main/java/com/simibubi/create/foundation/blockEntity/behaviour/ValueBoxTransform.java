// Stand-in for the host class com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform (not served by any registry).
package com.simibubi.create.foundation.blockEntity.behaviour;

public abstract class ValueBoxTransform {
}
