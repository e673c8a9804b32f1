package info.magnolia.ui.dialog.formdialog;

/**
 * Stand-in for Magnolia CMS, which no registry serves: a form dialog, open until closed.
 */
public class FormDialogPresenter {
    private boolean open;

    public void start() {
        open = true;
    }

    public void closeDialog() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
