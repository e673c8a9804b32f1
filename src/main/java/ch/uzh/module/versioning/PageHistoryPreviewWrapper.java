package ch.uzh.module.versioning;

import info.magnolia.jcr.wrapper.DelegateNodeWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;
import org.apache.jackrabbit.commons.iterator.NodeIteratorAdapter;
import org.apache.jackrabbit.util.ChildrenCollectorFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a live page with the properties of a node restored from git, and as children the restored
 * git children merged with the live child nodes of type mgnl:page.
 */
public class PageHistoryPreviewWrapper extends DelegateNodeWrapper {

	private Node gitNode;
	private NodeIterator gitIterator;
	private Map<String, Node> mapNodesWrapped;
	private static final Logger log = LoggerFactory.getLogger(PageHistoryPreviewWrapper.class);

	/**
	 * Constructs a Wrapper for the node from the git folder. We need to apply it on the original jcr subpages in order to have a meaningful sitemap.
	 * @param currentPageNode
	 * @param restoredGitNode
	 */
	public PageHistoryPreviewWrapper(Node currentPageNode, Node restoredGitNode) {
		super(currentPageNode);
		try {
			this.gitIterator = restoredGitNode.getNodes();
			this.gitNode = restoredGitNode;
			this.mapNodesWrapped = new HashMap<String, Node>();
			// Iterate over the restored jcr node from the git to browse it simply 
			while(gitIterator.hasNext()) {
				Node n = gitIterator.nextNode();
				// Git children are wrapped around the live page so their own lookups can fall back
				// to it. Keys are bare child names; longer paths go through the child.
				this.mapNodesWrapped.put(n.getName(), new PageHistoryGitNodeWrapper(this.getWrappedNode(), n) );
				log.info("Restored node name in gitNode is: "+ n.getName() );
			}
			// Iterate over the original jcr structure in order to spot the subfolders containing mgnl:page
			NodeIterator iterator = this.getWrappedNode().getNodes();
			while(iterator.hasNext()) {
				Node n = iterator.nextNode();
				// A live subpage whose name equals a restored child replaces that child, because
				// it is put into the map second.
				if ( n.getPrimaryNodeType().getName().contains("mgnl:page")) {
					this.mapNodesWrapped.put(n.getName(), n);
					log.info("Subpage of the original page: "+n.getName());
				}
			}
		} catch(RepositoryException e) {
			// On failure the object is still built, but any map entries added before the error
			// stay, and the fields set after the failing step stay null.
			log.error("Caught RepositoryException" + e.getMessage());
			e.printStackTrace();
		}	
	}

	/**
	 * Determines whether this node has a node with the relative path specified. 
	 * @param	relPath the relative path of the node to test for 
	 * @return	true if there exist a node for the specified relative path, false otherwise 
	 */
	@Override
	public boolean hasNode(String relPath) throws RepositoryException {
		log.info("***getNode for : " + relPath + " returns : "+this.mapNodesWrapped.containsKey(relPath));
		// A nested path such as "a/b" is looked up in the child named by its first segment.
		String name = StringUtils.substringBefore(relPath, "/");
		return this.mapNodesWrapped.containsKey(name) && (name.equals(relPath) || this.mapNodesWrapped.get(name).hasNode(StringUtils.substringAfter(relPath, "/")));
	}
	
	/**
	 * Retrieve and return all child nodes under the wrapped one
	 */
	@Override
	public NodeIterator getNodes() throws RepositoryException {
		// Iteration order follows the HashMap, so it is neither the git order nor the live order
		// of the children.
		Collection<Node> allNodes = mapNodesWrapped.values();
		return new NodeIteratorAdapter(allNodes);
	}

	/**
	 * Retrieve and return the child nodes of the wrapped one 
	 * whose name matches the given JCR name pattern.
	 * @param	namePattern a JCR name pattern, such as "main | foot*", to determine what child nodes to return
	 * @return	the child nodes of the wrapped one which match the specified pattern
	 */
	@Override
	public NodeIterator getNodes(String namePattern) throws RepositoryException {
		Collection<String> allNodeNames = mapNodesWrapped.keySet();		
		Set<Node> filteredNodes = new LinkedHashSet<Node>();
		
		for (String name : allNodeNames) {
			if (ChildrenCollectorFilter.matches(name, namePattern))
				filteredNodes.add(mapNodesWrapped.get(name));
		}
		return new NodeIteratorAdapter(filteredNodes);
	}

	@Override
	public NodeIterator getNodes(String[] nameGlobs) throws RepositoryException {
		// Globs are joined into one JCR name pattern, e.g. {"a","b"} becomes "a | b".
		return getNodes(StringUtils.join(nameGlobs, " | "));
	}
	
	/**
	 * Return the child node under this one at the relPath received.
	 * @param	relPath the path relative to the one this node represent
	 * @return	the child node under this one at the relative path specified
	 * @throws	PathNotFoundException if there is none
	 */
	@Override
	public Node getNode(String relPath) throws PathNotFoundException, RepositoryException {
		log.info("----> getNode for: " + relPath );
		String name = StringUtils.substringBefore(relPath, "/");
		Node child = this.mapNodesWrapped.get(name);
		if (child == null) {
			throw new PathNotFoundException(relPath);
		}
		return name.equals(relPath) ? child : child.getNode(StringUtils.substringAfter(relPath, "/"));
	}
	
	@Override
	public PropertyIterator getProperties() throws RepositoryException {
		// Properties come from the restored git node only. The live page's own properties are
		// never visible through this wrapper.
		return gitNode.getProperties();
	}

	@Override
	public PropertyIterator getProperties(String namePattern) throws RepositoryException {
		return gitNode.getProperties(namePattern);
	}

	@Override
	public PropertyIterator getProperties(String[] nameGlobs) throws RepositoryException {
		return gitNode.getProperties(nameGlobs);
	}

	@Override
	public Property getProperty(String relPath) throws PathNotFoundException, RepositoryException {
		return gitNode.getProperty(relPath);
	}

	@Override
	public boolean hasProperties() throws RepositoryException {
		return gitNode.hasProperties();

	}

	@Override
	public boolean hasProperty(String relPath) throws RepositoryException {
		return gitNode.hasProperty(relPath);
	}

}
