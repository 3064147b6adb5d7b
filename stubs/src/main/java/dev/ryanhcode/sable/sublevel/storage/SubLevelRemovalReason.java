// Stand-in for the host class dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason (not served by any registry).
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason { REMOVED }
