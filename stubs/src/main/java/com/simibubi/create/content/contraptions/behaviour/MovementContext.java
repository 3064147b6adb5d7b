// Stand-in for the host class com.simibubi.create.content.contraptions.behaviour.MovementContext (not served by any registry).
package com.simibubi.create.content.contraptions.behaviour;

import net.minecraft.world.level.Level;

public class MovementContext {
    public Level world;
}
