package info.magnolia.pages.app.editor;

/**
 * Stand-in for Magnolia CMS, which no registry serves: The page editor's presenter, only passed on.
 */
public class PageEditorPresenter {
}
