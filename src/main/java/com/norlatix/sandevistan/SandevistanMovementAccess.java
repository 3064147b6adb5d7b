/*
 * Declares a single no-argument void hook for implementing types.
 */
package com.norlatix.sandevistan;

/** Mixin capability. */
public interface SandevistanMovementAccess {
    void chrome$flushMovement();
}
