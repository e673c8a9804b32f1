package info.magnolia.jcr.util;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Stand-in for Magnolia CMS, which no registry serves: reads and writes node properties as strings.
 */
public class PropertyUtil {

    /** The property's value, or null where the node has no such property or it cannot be read. */
    public static String getString(Node node, String name) {
        try {
            return node.hasProperty(name) ? node.getProperty(name).getString() : null;
        } catch (RepositoryException e) {
            return null;
        }
    }

    public static Object getPropertyValueObject(Node node, String name) {
        return getString(node, name);
    }

    public static void setProperty(Node node, String name, Object value) throws RepositoryException {
        node.setProperty(name, String.valueOf(value));
    }
}
