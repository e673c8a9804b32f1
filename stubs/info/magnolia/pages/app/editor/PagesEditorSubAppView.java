package info.magnolia.pages.app.editor;

/**
 * Stand-in for Magnolia CMS, which no registry serves: The page editor subapp's view, only passed on.
 */
public class PagesEditorSubAppView {
}
