// Stand-in for the host class dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintConfiguration (not served by any registry).
package dev.ryanhcode.sable.api.physics.constraint;

public interface PhysicsConstraintConfiguration<T> {
}
