/*
 * Makes the version currently selected for a page permanent. The selected version is loaded into
 * the page node, publication templates are remapped, and the page is saved; then the selection
 * record, its node in the system workspace and the user's soft lock are cleared. Afterwards the
 * selection in the value context is re-set and the page editor refreshed, so views observing
 * either pick up the change. All repository work depends on PageHistory holding a current version
 * for the node's identifier; without one, nothing is changed and only the refresh runs.
 */
package ch.uzh.module.versioning;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.module.softlocking.SoftLockingSupport;
import info.magnolia.ui.ValueContext;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionDefinition;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.vaadin.editor.PageEditorView;

import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcceptSelectedVersionAction<D extends ActionDefinition> extends AbstractAction<D> {
    private PageHistory pageHistory;
    private PageEditorView pageEditorView;
    private SoftLockingSupport lockingSupport;
    private ValueContext<Node> valueContext;

    private static final Logger log = LoggerFactory.getLogger(AcceptSelectedVersionAction.class);

    @Inject
    public AcceptSelectedVersionAction(final D definition, ValueContext<Node> valueContext, final PageHistory pageHistory, PageEditorView pageEditorView, SoftLockingSupport lockingSupport) {
        super(definition);
        this.valueContext = valueContext;
        this.pageHistory = pageHistory;
        this.pageEditorView = pageEditorView;
        this.lockingSupport = lockingSupport;
    }

    @Override
    public void execute() throws ActionExecutionException {
        // With no single selected node the action returns before refreshing anything.
        Node node = valueContext.getSingle().orElse(null);
        if (node == null)
            return;
        try {
            final String uuid = node.getIdentifier();
            final String version = pageHistory.getCurrentVersion(uuid);
            // A null version means no version was picked for this page, so nothing is loaded,
            // saved or unlocked.
            if (version != null) {
                pageHistory.loadVersion(version, node);

                // Upgrade templates
                final String template = PropertyUtil.getString(node, "mgnl:template");
                // Only templates whose name starts with this prefix trigger the upgrade, which
                // walks the whole page subtree through the configured from/to mappings.
                if (template != null && template.startsWith("uzh-wcms-publications")){
                    final DesignUpgradeHelper helper = new DesignUpgradeHelper();
                    helper.upgradeTemplates(node);
                }

                // One save persists both the loaded version and the template upgrade; the cleanup
                // below runs only after it succeeded.
                node.getSession().save();

                // Clean up
                pageHistory.setCurrentVersion(uuid, null);
                Session mgnlSession = MgnlContext.getJCRSession("magnolia-mgnlSystem");
                if (mgnlSession.nodeExists("/" + uuid)) {
                    mgnlSession.getRootNode().getNode(uuid).remove();
                    mgnlSession.save();
                }

                // Get the name of the logged in user
                final String userName = MgnlContext.getInstance().getUser().getName();
                // The lock is released under the logged-in user's name, keyed by the page
                // identifier.
                lockingSupport.unLock(userName, uuid);
            }
        } catch (RepositoryException e) {
            log.error("Cannot accept the selected version.");
            e.printStackTrace();
            // A repository failure is rethrown, so the refresh below runs only when the action
            // completed or had nothing to do.
            throw new ActionExecutionException(e);
        }
        // Re-set the current selection so that observers get notified
        valueContext.set(valueContext.get().collect(Collectors.toSet()));
        pageEditorView.refresh();
    }
}
