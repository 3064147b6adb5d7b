// Stand-in for the host class net.minecraft.world.phys.shapes.CollisionContext (not served by any registry).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() { }; }
}
