package info.magnolia.ui.vaadin.editor;

/**
 * Stand-in for Magnolia CMS, which no registry serves: the page editor, which counts its refreshes
 * in place of reloading the page frame.
 */
public class PageEditorView {
    private int refreshes;

    public void refresh() {
        refreshes++;
    }

    public int getRefreshes() {
        return refreshes;
    }
}
