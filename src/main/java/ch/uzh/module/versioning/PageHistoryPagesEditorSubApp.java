/*
 * When the page editor subapp closes, drops the version selection for its page and the preview
 * node built from it. After the base stop, the page at the current location is read from the
 * website workspace. If the HTTP session's currentVersions map holds its identifier, that entry is
 * removed. The node named after the identifier at the root of magnolia-mgnlSystem is then deleted
 * and saved. Repository errors are logged and not rethrown.
 */
package ch.uzh.module.versioning;

import info.magnolia.context.MgnlContext;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.pages.app.editor.PageEditorPresenter;
import info.magnolia.pages.app.editor.PagesContentConnector;
import info.magnolia.pages.app.editor.PagesEditorSubApp;
import info.magnolia.pages.app.editor.PagesEditorSubAppView;
import info.magnolia.pages.app.editor.pagebar.PageBarPresenter;
import info.magnolia.pages.app.editor.statusbar.StatusBarPresenter;
import info.magnolia.ui.actionbar.ActionbarPresenter;
import info.magnolia.ui.api.action.ActionExecutor;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.availability.AvailabilityChecker;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageHistoryPagesEditorSubApp extends PagesEditorSubApp {
    private static final Logger log = LoggerFactory.getLogger(PageHistoryPagesEditorSubApp.class);

    @Inject
    public PageHistoryPagesEditorSubApp(ActionExecutor actionExecutor, SubAppContext subAppContext,
            PagesEditorSubAppView view, @Named("admincentral") EventBus admincentralEventBus,
            @Named("subapp") EventBus subAppEventBus, PageEditorPresenter pageEditorPresenter,
            ActionbarPresenter actionbarPresenter, SimpleTranslator i18n, AvailabilityChecker availabilityChecker,
            PagesContentConnector contentConnector, StatusBarPresenter statusBar, PageBarPresenter pageBar) {
        super(actionExecutor, subAppContext, view, admincentralEventBus, subAppEventBus, pageEditorPresenter,
                actionbarPresenter, i18n, availabilityChecker, contentConnector, statusBar, pageBar);
    }

    @Override
    public void stop() {
        super.stop();
        log.info("Closed the detail app for the node: " + getCurrentLocation().getNodePath());

        try {
            // A page that no longer exists at this path makes getNode throw, which lands in the
            // catch below and skips the cleanup.
            Node currentNode = MgnlContext.getJCRSession("website").getNode(getCurrentLocation().getNodePath());
            String nodeUuid = currentNode.getIdentifier();
            log.info("Page node ID is: " + currentNode.getIdentifier());
            
            if(currentNode != null) {
                HttpSession session = MgnlContext.getWebContext().getRequest().getSession();
                // The session map is changed in place, so the removal is visible to anyone else
                // holding it. It is PageHistory's own currentVersions, handed on on selection.
                if(session.getAttribute("currentVersions") != null) {

                    @SuppressWarnings("unchecked")
                    HashMap<String, String> currentVersions = (HashMap<String, String>) session.getAttribute("currentVersions");
                    // The system node is only deleted together with a selection; a preview node
                    // left without a session entry stays.
                    if(currentVersions.containsKey(nodeUuid)) {
                        currentVersions.remove(nodeUuid);
                        log.info("Removed node [{}] from the currentVersions in the session", currentNode);

                        // This session is opened through the user's context, unlike the filter,
                        // which builds this node through the system context, so the deletion
                        // depends on the user's access to that workspace.
                        Session mgnlSession = MgnlContext.getJCRSession("magnolia-mgnlSystem");
                        if(mgnlSession.nodeExists("/" + nodeUuid)) {
                            // This is the node the preview filter builds under the page
                            // identifier, so nothing of the closed selection is left there.
                            mgnlSession.getRootNode().getNode(nodeUuid).remove();
                            mgnlSession.save();
                            log.info("Removed node [{}] from the mgnlSystem workspace", currentNode);
                        }
                    }
                }
            }
        } catch (RepositoryException e) {
            log.error("Cannot get the current page node.");
            e.printStackTrace();
        }
    }
}
