package info.magnolia.jcr.predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Stand-in for Magnolia CMS, which no registry serves: filters out the nodes of the given types and
 * accepts all others.
 */
public class NodeFilteringPredicate implements Predicate<Node> {
    private List<String> nodeTypes = new ArrayList<>();

    public void setNodeTypes(List<String> nodeTypes) {
        this.nodeTypes = nodeTypes;
    }

    @Override
    public boolean test(Node node) {
        try {
            return !nodeTypes.contains(node.getPrimaryNodeType().getName());
        } catch (RepositoryException e) {
            return false;
        }
    }
}
