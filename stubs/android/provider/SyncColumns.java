// Stand-in for the device framework's android.provider.SyncColumns, which the SDK lacks: the
// sync columns a synced provider's tables share. The project reads none of them by name.
package android.provider;

public interface SyncColumns {
}
