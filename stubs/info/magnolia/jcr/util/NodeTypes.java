package info.magnolia.jcr.util;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Stand-in for Magnolia CMS, which no registry serves: the names of the page node types.
 */
public class NodeTypes {

    public static class Page {
        public static final String NAME = "mgnl:page";
    }

    public static class Component {
        public static final String NAME = "mgnl:component";
    }

    public static class Renderable {
        public static final String TEMPLATE = "mgnl:template";

        public static String getTemplate(Node node) throws RepositoryException {
            return node.hasProperty(TEMPLATE) ? node.getProperty(TEMPLATE).getString() : null;
        }
    }
}
