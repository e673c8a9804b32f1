package info.magnolia.jcr.wrapper;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Calendar;

import javax.jcr.Binary;
import javax.jcr.Item;
import javax.jcr.ItemVisitor;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.lock.Lock;
import javax.jcr.nodetype.NodeDefinition;
import javax.jcr.nodetype.NodeType;
import javax.jcr.version.Version;
import javax.jcr.version.VersionHistory;

/**
 * Stand-in for Magnolia CMS, which no registry serves: a node whose every call goes to the wrapped
 * node, for subclasses to override.
 */
@SuppressWarnings("deprecation")
public class DelegateNodeWrapper implements Node {
    /**
     * The wrapped node is fixed at construction in this stub; Magnolia's DelegateNodeWrapper also
     * lets it be replaced through setWrappedNode.
     */
    private final Node wrapped;

    public DelegateNodeWrapper(Node wrapped) {
        this.wrapped = wrapped;
    }

    public Node getWrappedNode() {
        return wrapped;
    }

    @Override public Item getAncestor(int a0) throws RepositoryException { return wrapped.getAncestor(a0); }
    @Override public Item getPrimaryItem() throws RepositoryException { return wrapped.getPrimaryItem(); }
    @Override public Lock getLock() throws RepositoryException { return wrapped.getLock(); }
    @Override public Lock lock(boolean a0, boolean a1) throws RepositoryException { return wrapped.lock(a0, a1); }
    @Override public Node addNode(String a0) throws RepositoryException { return wrapped.addNode(a0); }
    @Override public Node addNode(String a0, String a1) throws RepositoryException { return wrapped.addNode(a0, a1); }
    @Override public Node getNode(String a0) throws RepositoryException { return wrapped.getNode(a0); }
    @Override public Node getParent() throws RepositoryException { return wrapped.getParent(); }
    @Override public NodeDefinition getDefinition() throws RepositoryException { return wrapped.getDefinition(); }
    @Override public NodeIterator getNodes() throws RepositoryException { return wrapped.getNodes(); }
    @Override public NodeIterator getNodes(String a0) throws RepositoryException { return wrapped.getNodes(a0); }
    @Override public NodeIterator getNodes(String[] a0) throws RepositoryException { return wrapped.getNodes(a0); }
    @Override public NodeIterator getSharedSet() throws RepositoryException { return wrapped.getSharedSet(); }
    @Override public NodeIterator merge(String a0, boolean a1) throws RepositoryException { return wrapped.merge(a0, a1); }
    @Override public NodeType getPrimaryNodeType() throws RepositoryException { return wrapped.getPrimaryNodeType(); }
    @Override public NodeType[] getMixinNodeTypes() throws RepositoryException { return wrapped.getMixinNodeTypes(); }
    @Override public Property getProperty(String a0) throws RepositoryException { return wrapped.getProperty(a0); }
    @Override public Property setProperty(String a0, BigDecimal a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, Binary a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, Calendar a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, InputStream a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, Node a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, String a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, String a1, int a2) throws RepositoryException { return wrapped.setProperty(a0, a1, a2); }
    @Override public Property setProperty(String a0, String[] a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, String[] a1, int a2) throws RepositoryException { return wrapped.setProperty(a0, a1, a2); }
    @Override public Property setProperty(String a0, Value a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, Value a1, int a2) throws RepositoryException { return wrapped.setProperty(a0, a1, a2); }
    @Override public Property setProperty(String a0, Value[] a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, Value[] a1, int a2) throws RepositoryException { return wrapped.setProperty(a0, a1, a2); }
    @Override public Property setProperty(String a0, boolean a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, double a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, long a1) throws RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public PropertyIterator getProperties() throws RepositoryException { return wrapped.getProperties(); }
    @Override public PropertyIterator getProperties(String a0) throws RepositoryException { return wrapped.getProperties(a0); }
    @Override public PropertyIterator getProperties(String[] a0) throws RepositoryException { return wrapped.getProperties(a0); }
    @Override public PropertyIterator getReferences() throws RepositoryException { return wrapped.getReferences(); }
    @Override public PropertyIterator getReferences(String a0) throws RepositoryException { return wrapped.getReferences(a0); }
    @Override public PropertyIterator getWeakReferences() throws RepositoryException { return wrapped.getWeakReferences(); }
    @Override public PropertyIterator getWeakReferences(String a0) throws RepositoryException { return wrapped.getWeakReferences(a0); }
    @Override public Session getSession() throws RepositoryException { return wrapped.getSession(); }
    @Override public String getCorrespondingNodePath(String a0) throws RepositoryException { return wrapped.getCorrespondingNodePath(a0); }
    @Override public String getIdentifier() throws RepositoryException { return wrapped.getIdentifier(); }
    @Override public String getName() throws RepositoryException { return wrapped.getName(); }
    @Override public String getPath() throws RepositoryException { return wrapped.getPath(); }
    @Override public String getUUID() throws RepositoryException { return wrapped.getUUID(); }
    @Override public String[] getAllowedLifecycleTransistions() throws RepositoryException { return wrapped.getAllowedLifecycleTransistions(); }
    @Override public Version checkin() throws RepositoryException { return wrapped.checkin(); }
    @Override public Version getBaseVersion() throws RepositoryException { return wrapped.getBaseVersion(); }
    @Override public VersionHistory getVersionHistory() throws RepositoryException { return wrapped.getVersionHistory(); }
    @Override public boolean canAddMixin(String a0) throws RepositoryException { return wrapped.canAddMixin(a0); }
    @Override public boolean hasNode(String a0) throws RepositoryException { return wrapped.hasNode(a0); }
    @Override public boolean hasNodes() throws RepositoryException { return wrapped.hasNodes(); }
    @Override public boolean hasProperties() throws RepositoryException { return wrapped.hasProperties(); }
    @Override public boolean hasProperty(String a0) throws RepositoryException { return wrapped.hasProperty(a0); }
    @Override public boolean holdsLock() throws RepositoryException { return wrapped.holdsLock(); }
    @Override public boolean isCheckedOut() throws RepositoryException { return wrapped.isCheckedOut(); }
    @Override public boolean isLocked() throws RepositoryException { return wrapped.isLocked(); }
    @Override public boolean isModified() { return wrapped.isModified(); }
    @Override public boolean isNew() { return wrapped.isNew(); }
    @Override public boolean isNode() { return wrapped.isNode(); }
    @Override public boolean isNodeType(String a0) throws RepositoryException { return wrapped.isNodeType(a0); }
    @Override public boolean isSame(Item a0) throws RepositoryException { return wrapped.isSame(a0); }
    @Override public int getDepth() throws RepositoryException { return wrapped.getDepth(); }
    @Override public int getIndex() throws RepositoryException { return wrapped.getIndex(); }
    @Override public void accept(ItemVisitor a0) throws RepositoryException { wrapped.accept(a0); }
    @Override public void addMixin(String a0) throws RepositoryException { wrapped.addMixin(a0); }
    @Override public void cancelMerge(Version a0) throws RepositoryException { wrapped.cancelMerge(a0); }
    @Override public void checkout() throws RepositoryException { wrapped.checkout(); }
    @Override public void doneMerge(Version a0) throws RepositoryException { wrapped.doneMerge(a0); }
    @Override public void followLifecycleTransition(String a0) throws RepositoryException { wrapped.followLifecycleTransition(a0); }
    @Override public void orderBefore(String a0, String a1) throws RepositoryException { wrapped.orderBefore(a0, a1); }
    @Override public void refresh(boolean a0) throws RepositoryException { wrapped.refresh(a0); }
    @Override public void remove() throws RepositoryException { wrapped.remove(); }
    @Override public void removeMixin(String a0) throws RepositoryException { wrapped.removeMixin(a0); }
    @Override public void removeShare() throws RepositoryException { wrapped.removeShare(); }
    @Override public void removeSharedSet() throws RepositoryException { wrapped.removeSharedSet(); }
    @Override public void restore(String a0, boolean a1) throws RepositoryException { wrapped.restore(a0, a1); }
    @Override public void restore(Version a0, String a1, boolean a2) throws RepositoryException { wrapped.restore(a0, a1, a2); }
    @Override public void restore(Version a0, boolean a1) throws RepositoryException { wrapped.restore(a0, a1); }
    @Override public void restoreByLabel(String a0, boolean a1) throws RepositoryException { wrapped.restoreByLabel(a0, a1); }
    @Override public void save() throws RepositoryException { wrapped.save(); }
    @Override public void setPrimaryType(String a0) throws RepositoryException { wrapped.setPrimaryType(a0); }
    @Override public void unlock() throws RepositoryException { wrapped.unlock(); }
    @Override public void update(String a0) throws RepositoryException { wrapped.update(a0); }
}
