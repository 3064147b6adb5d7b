// Stand-in for the host class dev.ryanhcode.sable.api.physics.object.rope.RopeHandle (not served by any registry).
package dev.ryanhcode.sable.api.physics.object.rope;

public interface RopeHandle {
    enum AttachmentPoint { START, END }
}
