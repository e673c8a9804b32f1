package info.magnolia.pages.app.editor;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.pages.app.editor.pagebar.PageBarPresenter;
import info.magnolia.pages.app.editor.statusbar.StatusBarPresenter;
import info.magnolia.ui.actionbar.ActionbarPresenter;
import info.magnolia.ui.api.action.ActionExecutor;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.contentapp.detail.DetailLocation;

/**
 * Stand-in for Magnolia CMS, which no registry serves: the page editor subapp, which keeps its
 * current location, also after stop.
 */
public class PagesEditorSubApp {
    private DetailLocation currentLocation;

    /**
     * All twelve arguments are ignored in this stub, unlike Magnolia's subapp, which keeps its
     * collaborators and works with them.
     */
    public PagesEditorSubApp(ActionExecutor actionExecutor, SubAppContext subAppContext, PagesEditorSubAppView view,
            EventBus admincentralEventBus, EventBus subAppEventBus, PageEditorPresenter pageEditorPresenter,
            ActionbarPresenter actionbarPresenter, SimpleTranslator i18n, AvailabilityChecker availabilityChecker,
            PagesContentConnector contentConnector, StatusBarPresenter statusBar, PageBarPresenter pageBar) {
    }

    public void start(DetailLocation location) {
        currentLocation = location;
    }

    public void stop() {
    }

    public DetailLocation getCurrentLocation() {
        return currentLocation;
    }
}
