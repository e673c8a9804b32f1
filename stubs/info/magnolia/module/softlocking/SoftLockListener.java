package info.magnolia.module.softlocking;

/**
 * Stand-in for Magnolia CMS, which no registry serves: told when a page is locked by another user.
 */
public interface SoftLockListener {

    void lockedBy(String lockOwner);
}
