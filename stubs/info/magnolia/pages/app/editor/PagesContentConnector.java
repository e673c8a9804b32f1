package info.magnolia.pages.app.editor;

/**
 * Stand-in for Magnolia CMS, which no registry serves: The pages app's content connector, only passed on.
 */
public class PagesContentConnector {
}
