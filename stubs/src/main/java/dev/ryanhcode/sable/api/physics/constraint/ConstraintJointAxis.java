// Stand-in for the host class dev.ryanhcode.sable.api.physics.constraint.ConstraintJointAxis (not served by any registry).
package dev.ryanhcode.sable.api.physics.constraint;

public enum ConstraintJointAxis {
}
