/*
 * Rejects the version previewed for the selected page and returns the editor to the live page. It
 * clears the page's current version in PageHistory, deletes the node named by the page identifier
 * at the root of the mgnlSystem workspace, and releases the user's soft lock on the page. It then
 * re-sets the value context and refreshes the page editor.
 */
package ch.uzh.module.versioning;

import info.magnolia.context.MgnlContext;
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

public class RejectSelectedVersionAction<D extends ActionDefinition> extends AbstractAction<D> {

	private SoftLockingSupport lockingSupport;
	private PageEditorView pageEditorView;
	private ValueContext<Node> valueContext;
	private PageHistory pageHistory;

	private static final Logger log = LoggerFactory.getLogger(RejectSelectedVersionAction.class);

	@Inject
	public RejectSelectedVersionAction(D definition, ValueContext<Node> valueContext, PageHistory pageHistory, PageEditorView pageEditorView, SoftLockingSupport lockingSupport) {
		super(definition);
		this.valueContext = valueContext;
		this.pageEditorView = pageEditorView;
		this.lockingSupport = lockingSupport;
		this.pageHistory = pageHistory;
	}

	public void execute() throws ActionExecutionException {
		// Without a single selected node the action does nothing: no version reset, no deletion,
		// no unlock and no refresh.
		Node node = valueContext.getSingle().orElse(null);
		if (node == null) {
			return;
		}
		log.info("Reject selected version");
    	try {
	    	String uuid = node.getIdentifier();
	    	// The version is only checked for null; any chosen version is cleared so the editor
	    	// stops showing it.
	    	String version = pageHistory.getCurrentVersion(uuid);
			// reset the current version to make sure we won't show this preview one afterwards.
			if (version != null) pageHistory.setCurrentVersion(uuid, null);
			Session mgnlSession = MgnlContext.getJCRSession("magnolia-mgnlSystem");
    		// delete the node from mgnlSystem workspace at /original-uuid of the page
    		if (mgnlSession.nodeExists("/"+uuid)) {
    			mgnlSession.getRootNode().getNode(uuid).remove();
    			// Without save the removal stays pending in the session and the node would still
    			// exist.
    			mgnlSession.save();
    			log.info("Deleted node [{}] from mgnlSystem workspace", node.getPath());
    		}
			// Unlock page 
    		String userName = MgnlContext.getInstance().getUser().getName();
    		// Uses the same user name and page identifier that VersionSelectorView passes to
    		// lock(), so it releases that lock.
    		lockingSupport.unLock(userName, uuid);
    	} catch (RepositoryException e) {
    		log.error("Caught RepositoryException" + e.getMessage());
    		e.printStackTrace();
    		// Because the exception is rethrown, the context reset and editor refresh below are
    		// skipped on failure.
    		throw new ActionExecutionException(e);
    	}
		// Setting the context to its own current nodes lets observers such as VersionSelectorView
		// run again; with the version now null, it clears its cached list and its selection.
		valueContext.set(valueContext.get().collect(Collectors.toSet()));
		pageEditorView.refresh();
    }
}
