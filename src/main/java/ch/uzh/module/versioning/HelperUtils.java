package ch.uzh.module.versioning;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

/**
 * Static helpers: a page as a YAML-ready map and back, the git index lock, and "time ago" captions.
 */
public class HelperUtils {

    /**
     * Properties the repository sets itself, which yaml2Jcr does not write.
     */
    private static final List<String> SYSTEM_PROPERTIES = Arrays.asList("jcr:primaryType", "jcr:uuid", "jcr:mixinTypes", "jcr:created", "jcr:createdBy");

    /**
     * The node as a map: each property as a string (a multi-valued one as a list of strings), and
     * each child that is not a page as a nested map under its name, in order. Subpages are left out.
     */
    public static Map<String, Object> nestedMap(Node node) throws RepositoryException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (PropertyIterator properties = node.getProperties(); properties.hasNext();) {
            Property property = properties.nextProperty();
            if (property.isMultiple()) {
                List<String> values = new ArrayList<>();
                for (Value value : property.getValues()) {
                    values.add(value.getString());
                }
                map.put(property.getName(), values);
            } else {
                map.put(property.getName(), property.getString());
            }
        }
        for (NodeIterator children = node.getNodes(); children.hasNext();) {
            Node child = children.nextNode();
            if (!child.isNodeType("mgnl:page")) {
                map.put(child.getName(), nestedMap(child));
            }
        }
        return map;
    }

    /**
     * Writes a map made by nestedMap into the node: nested maps become child nodes of the primary
     * type they carry, lists multi-valued properties, other values string properties. Not saved.
     */
    @SuppressWarnings("unchecked")
    public static void yaml2Jcr(Node node, Map<String, Object> map) throws RepositoryException {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Map) {
                Map<String, Object> childMap = (Map<String, Object>) value;
                yaml2Jcr(node.addNode(name, (String) childMap.get("jcr:primaryType")), childMap);
            } else if (SYSTEM_PROPERTIES.contains(name)) {
                continue;
            } else if (value instanceof List) {
                node.setProperty(name, ((List<String>) value).toArray(new String[0]));
            } else {
                node.setProperty(name, String.valueOf(value));
            }
        }
    }

    /**
     * Deletes the index lock of the given git directory.
     */
    public static void removeLock(File gitDirectory) {
        new File(gitDirectory, "index.lock").delete();
    }

    /**
     * How long ago the date was, in English words, e.g. "just now", "5 minutes ago", "1 year ago".
     */
    public static String timeAgo(Date date) {
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        long[] lengths = { 365L * 24 * 3600, 30L * 24 * 3600, 24 * 3600, 3600, 60 };
        String[] units = { "year", "month", "day", "hour", "minute" };
        for (int i = 0; i < units.length; i++) {
            long count = seconds / lengths[i];
            if (count > 0) {
                return count + " " + units[i] + (count == 1 ? "" : "s") + " ago";
            }
        }
        return "just now";
    }
}
