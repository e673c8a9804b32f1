package info.magnolia.jcr.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

/**
 * Stand-in for Magnolia CMS, which no registry serves: node paths and filtered children.
 */
public class NodeUtil {

    /** The node at relPath below parent; what is missing along the path is added with the given type. */
    public static Node createPath(Node parent, String relPath, String primaryNodeType) throws RepositoryException {
        Node node = parent;
        for (String name : relPath.split("/")) {
            if (!name.isEmpty()) {
                node = node.hasNode(name) ? node.getNode(name) : node.addNode(name, primaryNodeType);
            }
        }
        return node;
    }

    /** The children of the node that the predicate accepts, in order. */
    public static Iterable<Node> getNodes(Node parent, Predicate<Node> predicate) throws RepositoryException {
        List<Node> nodes = new ArrayList<>();
        for (NodeIterator it = parent.getNodes(); it.hasNext();) {
            Node child = it.nextNode();
            if (predicate.test(child)) {
                nodes.add(child);
            }
        }
        return nodes;
    }
}
