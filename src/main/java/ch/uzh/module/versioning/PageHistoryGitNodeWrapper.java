/*
 * Presents a node restored from git as a tree of wrappers whose child lookups go through a map
 * built once at construction, not through the wrapped node. The constructor walks the wrapped
 * children, wraps each one recursively with itself as parent, and keys the wrappers by child name.
 * getNodes, getNode and hasNode then answer from that map. A component whose template name is
 * listed in the module's config excludes is not mapped itself: a placeholder component carrying
 * that name as its parameter is added to the wrapped node, saved, and mapped instead.
 */
package ch.uzh.module.versioning;

import info.magnolia.context.SystemContext;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.jcr.wrapper.DelegateNodeWrapper;
import info.magnolia.objectfactory.Components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.jcr.AccessDeniedException;
import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.jackrabbit.commons.iterator.NodeIteratorAdapter;
import org.apache.jackrabbit.util.ChildrenCollectorFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageHistoryGitNodeWrapper extends DelegateNodeWrapper{
    private static final Logger log = LoggerFactory.getLogger(PageHistoryGitNodeWrapper.class);
    /**
     * Looked up through Components because wrappers, including every child, are created with new
     * rather than injected.
     */
    private SystemContext systemContext = Components.getComponent(SystemContext.class);

    /** 
     * Iterator over the child nodes of the git node. 
     * Excluded components are replaced by placeholder components while iterating.
     */
    private NodeIterator gitIterator; 
    /**
     * For a child wrapper this is the enclosing wrapper, so walking up stays inside the wrapped
     * tree until the top, where it is whatever node the caller passed.
     */
    private Node parentNode;
    /**
     * Insertion order follows the wrapped node's child order; a later child with the same name
     * replaces the earlier entry.
     */
    private LinkedHashMap<String, Node> mapChildrenWrapped = new LinkedHashMap<>();
    
    public PageHistoryGitNodeWrapper(Node parentNode, Node gitNode) {
        super(gitNode);
        this.parentNode = parentNode;        
        try {
            gitIterator = getWrappedNode().getNodes();
            while(gitIterator.hasNext()) {
                Node node = gitIterator.nextNode();
                if(node.getPrimaryNodeType().getName().equals("mgnl:component")) {
                    String template = (String) PropertyUtil.getPropertyValueObject(node, "mgnl:template");
                    // Only the part after the last slash is compared, e.g.
                    // "module:components/text" gives "text"; with no slash lastIndexOf is -1 and
                    // the whole string is kept.
                    int index = template.lastIndexOf('/');
                    String templateName = template.substring(index+1, template.length());
                    if(isComponentException(templateName)) {
                        // The name is random, ten characters and upper-cased, so the placeholder
                        // is added as a new child next to the excluded one.
                        String dummyName = RandomStringUtils.randomAlphanumeric(10).toUpperCase();
                        node = getWrappedNode().addNode(dummyName, "mgnl:component");
                        PropertyUtil.setProperty(node, "mgnl:template", "uzh-module-versioning:components/placeholder");
                        PropertyUtil.setProperty(node, "parameter", templateName);
                        getWrappedNode().getSession().save();
                    }
                } 
                log.info("gitDelegateNodeWrapper constructor path " + node.getPath());
                // Children are wrapped recursively, so the whole subtree is built at construction,
                // and they resolve paths through the map.
                mapChildrenWrapped.put(node.getName(), new PageHistoryGitNodeWrapper(this, node));
            }
        } catch (RepositoryException e) {
            log.error("Caught RepositoryException" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public Node getParent() throws ItemNotFoundException, AccessDeniedException, RepositoryException {
        return parentNode;
    }

    @Override
    public boolean hasNode(String relPath) throws RepositoryException {
        log.info("***getNode for : " + relPath + " returns : " + mapChildrenWrapped.containsKey(relPath));
        // A relative path with slashes is looked up in the child named by its first segment.
        String name = StringUtils.substringBefore(relPath, "/");
        // For "main/0" the child "main" must exist and its wrapper must report "0"; for a plain
        // name the map lookup alone decides.
        return mapChildrenWrapped.containsKey(name) && (name.equals(relPath) || mapChildrenWrapped.get(name).hasNode(StringUtils.substringAfter(relPath, "/")));
    }

    @Override
    public NodeIterator getNodes() throws RepositoryException {
        Collection<Node> allNodes = mapChildrenWrapped.values();
        return new NodeIteratorAdapter(allNodes);
    }

    @Override
    public NodeIterator getNodes(final String namePattern) throws RepositoryException{
        Collection<String> allNames = mapChildrenWrapped.keySet();
        Set<Node> filteredNodes = new LinkedHashSet<>();
        for (String name : allNames){
            // Matching uses Jackrabbit's JCR name-pattern rules, so "*" wildcards and
            // "|"-separated alternatives apply, but only to mapped names.
            if(ChildrenCollectorFilter.matches(name, namePattern)) {
                filteredNodes.add(mapChildrenWrapped.get(name));
            }
        }        
        return new NodeIteratorAdapter(filteredNodes);
    }

    @Override
    public NodeIterator getNodes(String[] nameGlobs) throws RepositoryException {

        // Joins the globs into one pattern, e.g. {"a*", "b"} becomes "a* | b".
        return getNodes(StringUtils.join(nameGlobs, " | "));
    }

    @Override
    public Node getNode(String relPath) throws PathNotFoundException, RepositoryException {
        log.info("*** getNode for: " + getPath());
        String name = StringUtils.substringBefore(relPath, "/");
        Node child = mapChildrenWrapped.get(name);
        if (child == null) {
            throw new PathNotFoundException(relPath);
        }
        // The rest of the path is resolved by the child wrapper, so a missing deeper segment
        // throws from there.
        return name.equals(relPath) ? child : child.getNode(StringUtils.substringAfter(relPath, "/"));
    }
    
    public Boolean isComponentException(String templateName) {
        Boolean isComponentExcluded = false;
        try {
            Session sessionConfig = systemContext.getJCRSession("config");
            Node configNode = sessionConfig.getNode("/modules/uzh-module-versioning/config/excludes");            
            String elements = PropertyUtil.getString(configNode, "elements");
            // Entries are split on commas and matched exactly, without trimming, so "text, image"
            // yields "text" and " image". A missing config node makes getNode throw, and the
            // method then returns false.
            List<String> elementsList = new ArrayList<>(Arrays.asList(elements.split(",")));
            isComponentExcluded = elementsList.contains(templateName);
        } catch (RepositoryException e) {
            log.error("Caught RepositoryException" + e.getMessage());
            e.printStackTrace();
        }
        return isComponentExcluded;
    }

}
