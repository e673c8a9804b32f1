/*
 * When lockedBy is called, shows a warning notification on the stored UI's page with the
 * translated message naming the lock owner, inside ui.access so it runs while that UI's session is
 * locked.
 */
package ch.uzh.module.versioning;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.module.softlocking.SoftLockListener;

/**
 * Warns the user that the page is soft-locked by another user.
 */
public class LockListener implements SoftLockListener {
    private UI ui;
    private SimpleTranslator i18n;

    public LockListener(UI ui, SimpleTranslator i18n) {
        this.ui = ui;
        this.i18n = i18n;
    }

    @Override
    public void lockedBy(String lockOwner) {
        ui.access(() -> new Notification(i18n.translate("uzh-module-versioning.lock.lockedBy", lockOwner), Notification.Type.WARNING_MESSAGE).show(ui.getPage()));
    }
}
