/*
 * Combo box in the page editor that lists up to ten of the page's versions. Choosing one makes it
 * the page's current version in PageHistory, refreshes the editor and soft-locks the page for the
 * user. Versions load lazily: the data provider returns nothing until the box first gets focus,
 * then fetches the versions and caches them in a list. The cache and the selection are cleared
 * when the value context switches to another page, or when the same page's current version has
 * been reset. The box is visible only while the detail location's view type is "view".
 */
package ch.uzh.module.versioning;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.CallbackDataProvider;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.UI;

import info.magnolia.context.MgnlContext;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.module.softlocking.SoftLockingSupport;
import info.magnolia.ui.UIComponent;
import info.magnolia.ui.ValueContext;
import info.magnolia.ui.contentapp.detail.ContentDetailSubApp;
import info.magnolia.ui.vaadin.editor.PageEditorView;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class VersionSelectorView extends ComboBox implements UIComponent {

    private PageEditorView pageEditorView;
    private SoftLockingSupport lockingSupport;
    private UI ui;
    private SimpleTranslator i18n;
    private ValueContext<Node> valueContext;
    private PageHistory pageHistory;
    private MgnlContext ctx;
    private String uuid;
    /**
     * Gates loading in both data callbacks; the focus listener sets it to true and the shown code
     * never sets it back.
     */
    private boolean hasFocus = false;
    /**
     * An empty list means not loaded. Whichever callback runs first after focus fills it, and the
     * other reuses it. If a page has no versions, the list stays empty and each call queries
     * PageHistory again.
     */
    private List versions = new ArrayList<>();
    
    @Inject
    public VersionSelectorView(MgnlContext ctx, ValueContext<Node> valueContext, PageHistory pageHistory, PageEditorView pageEditorView, ContentDetailSubApp.LocationContext locationContext, SoftLockingSupport lockingSupport, UI ui, SimpleTranslator i18n) {
        this.pageHistory = pageHistory;
        this.valueContext = valueContext;
        this.pageEditorView = pageEditorView;
        this.lockingSupport = lockingSupport;
        this.i18n = i18n;
        this.ui = ui;
        
        // Runs on each change of the selected nodes, including the re-set done by
        // RejectSelectedVersionAction.
        valueContext.observe(nodes -> onContextChange());

        String inputPrompt = i18n.translate("uzh-module-versioning.pagebar.selectVersion");
        // No empty entry and no typing, so a value can only come from the listed versions.
        this.setEmptySelectionAllowed(false);
        this.setTextInputAllowed(false);
        this.setPlaceholder(inputPrompt);
        this.addStyleName("version-selector");
        this.setItemCaptionGenerator(getCaptionGenerator());

        // versions are only loaded once the selector got the focus
        setDataProvider(new CallbackDataProvider((Serializable & CallbackDataProvider.FetchCallback) query -> {
            if (hasFocus) {
                if (versions.isEmpty()) {
                    // Keeps the first ten versions in the order getAvailableVersions returns them.
                    versions = pageHistory.getAvailableVersions(uuid).stream().limit(10).collect(Collectors.toList());
                }
                return versions.stream();
            } else {
                return Stream.empty();
            }
        }, (Serializable & CallbackDataProvider.CountCallback) query -> {
            if (hasFocus) {
                if (versions.isEmpty()) {
                    versions = pageHistory.getAvailableVersions(uuid).stream().limit(10).collect(Collectors.toList());
                }
                return versions.size();
            } else {
                return 0;
            }
        }));

        
        this.addFocusListener((Serializable & FieldEvents.FocusListener) event -> {
            hasFocus = true;
            // Makes the box run the count and fetch callbacks again, now that hasFocus is true.
            getDataProvider().refreshAll();
        });
        
        this.addValueChangeListener((Serializable & HasValue.ValueChangeListener) event -> {
            Object value = event.getValue();
            // Null comes from setValue(null) in onContextChange, so clearing the box never selects
            // a version.
            if (value != null) {
                versionSelected(value.toString());
            }
        });
        
        // only visible in the view tab
        locationContext.location().observe(detailLocation -> detailLocation.ifPresent(location -> setVisible("view".equals(location.getViewType()))));
    }

    private void versionSelected(String version) {
        Node page = valueContext.getSingle().orElse(null);
        if (page == null) {
            return;
        }

        try {
            // first set the currentVersion, so pageEditorView will display the corresponding version
            String uuid = page.getIdentifier();
            pageHistory.setCurrentVersion(uuid, version);
            // and then refresh the pageEditorView
        	pageEditorView.refresh();
            
            // lock page for the current user
            String user = MgnlContext.getInstance().getUser().getName();  
            lockingSupport.lock(user, uuid, new LockListener(ui, i18n));
        } catch (RepositoryException e) {
        	// Errors are only printed; if getIdentifier fails, no version is set and the page is
        	// not locked.
        	e.printStackTrace();
        }
    }

    private ItemCaptionGenerator<VersionInfo> getCaptionGenerator() {
        // The locale comes from the user's language once, when the box is built, and is used for
        // every caption.
        Locale locale = new Locale(MgnlContext.getUser().getLanguage());
        return (Serializable & ItemCaptionGenerator) item -> {
            VersionInfo versionInfo = (VersionInfo) item;
            String date = DateFormat.getDateInstance(DateFormat.SHORT, locale).format(versionInfo.getDate());
            String time = DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(versionInfo.getDate());
            // Captions have the form "<time ago> (<short date> <short time>)", all taken from the
            // version's date.
            String timeAgo = HelperUtils.timeAgo(versionInfo.getDate());
            return timeAgo + " (" + date + " " + time + ")";
        };
    }

    /**
     * For the same page, only clears the cache and selection once its current version is null. For
     * a new page, it resets the version chosen for the previous page, remembers the new identifier
     * and drops the cache.
     */
    private void onContextChange() {
        Node node = valueContext.getSingle().orElse(null);
        if (node == null) {
            return;
        }

        try {
            String uuid = node.getIdentifier();
            if (uuid.equals(this.uuid)) {
                if (pageHistory.getCurrentVersion(uuid) == null) {
                    versions = new ArrayList<VersionInfo>();              
                    this.setValue(null);
                }
                return;
            } else {
                pageHistory.setCurrentVersion(this.uuid, null);
                this.uuid = uuid;
                // The new page's versions are fetched on the next data query after focus.
                versions = new ArrayList<VersionInfo>();
                this.setValue(null);
            }
        } catch (RepositoryException e) {
            e.printStackTrace();
        }
    }
}
