// Stand-in for the host interface net.minecraft.network.syncher.SyncedDataHolder: told when synced data changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
