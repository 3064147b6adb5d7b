// Stand-in for the host class dev.ryanhcode.sable.api.physics.force.QueuedForceGroup (not served by any registry).
package dev.ryanhcode.sable.api.physics.force;

public class QueuedForceGroup {
    private final ForceTotal forceTotal = new ForceTotal();

    public ForceTotal getForceTotal() { return forceTotal; }
}
