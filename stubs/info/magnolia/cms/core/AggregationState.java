package info.magnolia.cms.core;

import javax.jcr.Node;

/**
 * Stand-in for Magnolia CMS, which no registry serves: what a request renders.
 */
public class AggregationState {
    private Node mainContentNode;
    private boolean previewMode;
    private String templateName;

    public Node getMainContentNode() {
        return mainContentNode;
    }

    public void setMainContentNode(Node mainContentNode) {
        this.mainContentNode = mainContentNode;
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
