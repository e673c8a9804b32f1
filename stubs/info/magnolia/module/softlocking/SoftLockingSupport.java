package info.magnolia.module.softlocking;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Magnolia CMS, which no registry serves: this instance's soft locks, one user per
 * page identifier.
 */
public class SoftLockingSupport {
    private final Map<String, String> owners = new HashMap<>();

    /** A free page, or one that the user holds, goes to the user; otherwise the listener is told who holds it. */
    public synchronized void lock(String user, String identifier, SoftLockListener listener) {
        String owner = owners.putIfAbsent(identifier, user);
        if (owner != null && !owner.equals(user)) {
            listener.lockedBy(owner);
        }
    }

    public synchronized void unLock(String user, String identifier) {
        owners.remove(identifier, user);
    }
}
