package info.magnolia.ui.actionbar;

/**
 * Stand-in for Magnolia CMS, which no registry serves: The action bar's presenter, only passed on.
 */
public class ActionbarPresenter {
}
