// Stand-in for Minecraft: something that owns synced data and hears about changes to it.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
