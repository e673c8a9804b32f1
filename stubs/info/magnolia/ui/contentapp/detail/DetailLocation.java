package info.magnolia.ui.contentapp.detail;

/**
 * Stand-in for Magnolia CMS, which no registry serves: where a detail subapp is, a node path in a
 * view type such as "view" or "edit".
 */
public class DetailLocation {
    private final String nodePath;
    private final String viewType;

    public DetailLocation(String nodePath, String viewType) {
        this.nodePath = nodePath;
        this.viewType = viewType;
    }

    public String getNodePath() {
        return nodePath;
    }

    public String getViewType() {
        return viewType;
    }
}
