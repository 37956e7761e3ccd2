/* Stand-in for the host platform's ShareLockService: named locks held in this process. */
package kd.bos.ext.fi.lock;

import host.DataStore;

public class ShareLockService {
    public static ShareLockService create() {
        return new ShareLockService();
    }

    /** False when the key is already held. */
    public boolean lock(String key) {
        return DataStore.LOCKS.add(key);
    }

    public void forceRelease(String key) {
        DataStore.LOCKS.remove(key);
    }

    public boolean isLocked(String key) {
        return DataStore.LOCKS.contains(key);
    }
}
