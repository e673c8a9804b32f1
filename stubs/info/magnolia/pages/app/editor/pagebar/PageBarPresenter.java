package info.magnolia.pages.app.editor.pagebar;

/**
 * Stand-in for Magnolia CMS, which no registry serves: The page bar's presenter, only passed on.
 */
public class PageBarPresenter {
}
