package info.magnolia.pages.app.editor.statusbar;

/**
 * Stand-in for Magnolia CMS, which no registry serves: The status bar's presenter, only passed on.
 */
public class StatusBarPresenter {
}
