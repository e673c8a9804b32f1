/*
 * Builds three in-memory Oak workspaces with Magnolia's node types, a mocked Vaadin UI, and a web
 * context for the user "editor". It then makes a Guice injector that hands these very objects to
 * the module's classes, and runs the module's install. The action methods mimic the pages app:
 * open creates the page and starts the editor sub-app, and export, remove, accept and reject build
 * the actions the module's YAML names and run them on the page. Tests read the module's effects
 * through the shared fields. Call open before any method that uses page, selector, diff or subApp.
 */
package ch.uzh.module.versioning;

import ch.uzh.wcms.frontend.FrontendModule;

import com.github.mvysny.kaributesting.mockhttp.MockRequest;
import com.github.mvysny.kaributesting.v8.BasicUtilsKt;
import com.github.mvysny.kaributesting.mockhttp.MockResponse;
import com.github.mvysny.kaributesting.v8.MockVaadin;
import com.github.mvysny.kaributesting.v8.NotificationsKt;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.vaadin.data.provider.Query;
import com.vaadin.server.ClientMethodInvocation;
import com.vaadin.server.VaadinServletService;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import info.magnolia.cms.beans.config.ServerConfiguration;
import info.magnolia.cms.core.AggregationState;
import info.magnolia.cms.filters.AbstractMgnlFilter;
import info.magnolia.cms.security.User;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.SystemContext;
import info.magnolia.context.WebContext;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.module.DefaultModuleVersionHandler;
import info.magnolia.module.InstallContext;
import info.magnolia.module.softlocking.SoftLockingSupport;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.Components;
import info.magnolia.pages.app.editor.PagesEditorSubApp;
import info.magnolia.ui.ConfiguredViewDefinition;
import info.magnolia.ui.ValueContext;
import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.contentapp.detail.ContentDetailSubApp.LocationContext;
import info.magnolia.ui.contentapp.detail.DetailLocation;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenter;
import info.magnolia.ui.vaadin.editor.PageEditorView;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.oak.Oak;
import org.apache.jackrabbit.oak.jcr.Jcr;
import org.w3c.dom.Document;
import org.yaml.snakeyaml.Yaml;

/**
 * The host's part, played here in place of Magnolia for the tests and the example: in-memory JCR
 * workspaces (Oak), a logged-in editor on a Vaadin UI (karibu-testing), the module's components
 * (Guice), its install, and the pages app's calls into the module, which its descriptor, bootstrap
 * and pages-app decoration name.
 */
public class Host {
    /**
     * Module name, used to find its descriptor, decoration, dialog and message resources and its
     * config node.
     */
    static final String MODULE = "uzh-module-versioning";

    final Map<String, Session> sessions = new HashMap<>();
    final ServerConfiguration server = new ServerConfiguration();
    final AggregationState aggregationState = new AggregationState();
    final ValueContext<Node> valueContext = new ValueContext<>();
    final LocationContext locationContext = new LocationContext();
    /** The page editor, whose frame reloads with the page selected again. */
    final PageEditorView editor = new PageEditorView() {
        @Override
        public void refresh() {
            super.refresh();
            // Sets the value context again with a fresh set of the same nodes, as the reloaded
            // frame selects the page anew.
            valueContext.set(valueContext.get().collect(Collectors.toSet()));
        }
    };
    final FormDialogPresenter dialog = new FormDialogPresenter();
    final FrontendModule frontendModule = new FrontendModule();
    final SoftLockingSupport locks = new SoftLockingSupport();
    final WebContext context;
    final ComponentProvider components;
    final Document descriptor;
    final Map<String, Object> decoration;
    final UI ui;
    /**
     * selector, diff and subApp stay null until the first open builds them; page is the node the
     * latest open made.
     */
    ComboBox<VersionInfo> selector;
    CheckBox diff;
    PagesEditorSubApp subApp;
    Node page;

    @SuppressWarnings("unchecked")
    public Host(boolean admin) throws Exception {
        // Must run first: UI.getCurrent and the current servlet request used below exist only
        // after the mock setup.
        MockVaadin.setup();
        ui = UI.getCurrent();
        for (String workspace : List.of("website", "config", "magnolia-mgnlSystem")) {
            Session session = new Jcr(new Oak().with(workspace)).createRepository().login(new SimpleCredentials("admin", "admin".toCharArray()));
            StringBuilder cnd = new StringBuilder("<mgnl='http://www.magnolia.info/jcr/mgnl'>\n");
            // The four mgnl types are alike: orderable, referenceable, any single or multiple
            // property, any child defaulting to mgnl:contentNode. Being referenceable gives each
            // page the identifier that names its YAML file and system copy.
            for (String type : List.of("contentNode", "page", "area", "component")) {
                cnd.append("[mgnl:").append(type).append("] > nt:base, mix:referenceable orderable\n - * (undefined)\n - * (undefined) multiple\n + * (nt:base) = mgnl:contentNode\n");
            }
            CndImporter.registerNodeTypes(new StringReader(cnd.toString()), session);
            sessions.put(workspace, session);
        }
        // The context user's name becomes the commit author and the lock owner seen in the tests.
        context = new WebContext(new User("editor", "en", Map.of()), sessions, VaadinServletService.getCurrentServletRequest());
        MgnlContext.setInstance(context);
        // true plays an author, false a public instance; JobsTest checks that a public host ends
        // with no /modules node.
        server.setAdmin(admin);
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getClass().getResourceAsStream("/META-INF/magnolia/" + MODULE + ".xml"));
        decoration = (Map<String, Object>) new Yaml().load(getClass().getResourceAsStream("/" + MODULE + "/decorations/pages-app/apps/pages-app.yaml"));
        components = new ComponentProvider(Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(ServerConfiguration.class).toInstance(server);
                bind(SystemContext.class).toInstance(new SystemContext(new User("system", "en", Map.of()), sessions));
                bind(AggregationState.class).toInstance(aggregationState);
                bind(SoftLockingSupport.class).toInstance(locks);
                bind(SimpleTranslator.class).toInstance(new SimpleTranslator("mgnl-i18n." + MODULE + "-messages"));
                // A provider, so each injection reads the UI current at that moment.
                bind(UI.class).toProvider(UI::getCurrent);
                bind(new TypeLiteral<ValueContext<Node>>() {}).toInstance(valueContext);
                bind(LocationContext.class).toInstance(locationContext);
                bind(PageEditorView.class).toInstance(editor);
                bind(FormDialogPresenter.class).toInstance(dialog);
                bind(FrontendModule.class).toInstance(frontendModule);
                // the module's components, as its descriptor declares them
                for (int i = 0; i < descriptor.getElementsByTagName("component").getLength(); i++) {
                    // Pairs the i-th component element with the i-th implementation element in
                    // document order; singleton scope gives one shared instance per type, which
                    // getComponent in the tests relies on.
                    bind(type(descriptor.getElementsByTagName("implementation").item(i).getTextContent())).in(Singleton.class);
                }
            }

            /** The module's class, filled from its config node. */
            @Provides
            HistoryModule historyModule() throws Exception {
                // Unscoped, so each request reads the config node anew: the descriptor's class is
                // instantiated and each config property is copied as a string onto the same-named
                // bean property, e.g. gitLocation through setGitLocation.
                Object module = type(text("class")).getDeclaredConstructor().newInstance();
                for (PropertyIterator it = sessions.get("config").getNode("/modules/" + MODULE + "/config").getProperties(); it.hasNext();) {
                    Property property = it.nextProperty();
                    BeanUtils.setProperty(module, property.getName(), property.getString());
                }
                return (HistoryModule) module;
            }
        }));
        // Publishes the injector to code that looks components up statically; this has to come
        // before the install, which runs the version handler that the descriptor names.
        Components.setComponentProvider(components);
        ((DefaultModuleVersionHandler) components.newInstance(type(text("versionHandler")))).install(new InstallContext(text("name")));
    }

    /**
     * Wraps Class.forName without a checked exception; an unknown name becomes
     * IllegalStateException.
     */
    static Class<?> type(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text of the first descriptor element with that tag; an absent tag gives null from item(0)
     * and so a NullPointerException.
     */
    String text(String element) {
        return descriptor.getElementsByTagName(element).item(0).getTextContent();
    }

    /**
     * Walks nested maps key by key: at(decoration, "subApps", "detail") gives
     * decoration.subApps.detail. A missing key yields null, and any further key then throws
     * NullPointerException.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> at(Map<String, Object> map, String... keys) {
        for (String key : keys) {
            map = (Map<String, Object>) map.get(key);
        }
        return map;
    }

    /**
     * Saved at once, so the next HistoryModule read sees the new location.
     */
    void setGitLocation(String gitLocation) throws Exception {
        sessions.get("config").getNode("/modules/" + MODULE + "/config").setProperty("gitLocation", gitLocation);
        sessions.get("config").save();
    }

    /** The editor opens a page (made under its site where missing) in the page editor's view tab. */
    @SuppressWarnings("unchecked")
    void open(String path) throws Exception {
        // Views and sub-app are built once; later opens reuse them with a new page and location.
        if (subApp == null) {
            Map<String, Object> views = at(decoration, "subApps", "detail", "pageBar", "extensionViews");
            selector = (ComboBox<VersionInfo>) view(views.get("versionSelector"));
            diff = (CheckBox) view(views.get("diffCheckbox"));
            subApp = (PagesEditorSubApp) components.newInstance(type((String) at(decoration, "subApps", "detail").get("class")));
        }
        // Missing nodes along the path are created as mgnl:page, so opening /site/news/sub also
        // makes /site and /site/news.
        page = NodeUtil.createPath(sessions.get("website").getRootNode(), path, "mgnl:page");
        page.getSession().save();
        DetailLocation location = new DetailLocation(page.getPath(), "view");
        // Location and value context are set before start, so the sub-app and page-bar views find
        // the page as they start.
        locationContext.location().set(location);
        valueContext.set(Collections.singleton(page));
        subApp.start(location);
    }

    @SuppressWarnings("unchecked")
    private Object view(Object definition) throws Exception {
        // Only the definition's class entry is used; the view is its implementation class, built
        // by the injector.
        ConfiguredViewDefinition<?> viewDefinition = (ConfiguredViewDefinition<?>) type((String) ((Map<String, Object>) definition).get("class")).getDeclaredConstructor().newInstance();
        return components.newInstance(viewDefinition.getImplementationClass());
    }

    /** Runs the action that the definition names on the open page. */
    private void action(Map<String, Object> definition, JcrItemAdapter item) throws Exception {
        ConfiguredActionDefinition actionDefinition = (ConfiguredActionDefinition) type((String) definition.get("class")).getDeclaredConstructor().newInstance();
        // Copies each YAML entry onto the same-named definition property.
        BeanUtils.populate(actionDefinition, definition);
        // The definition, item and an empty map are extra constructor arguments; the action
        // executes at once.
        components.newInstance(actionDefinition.getImplementationClass(), actionDefinition, item, new HashMap<String, Object>()).execute();
    }

    /** The editor replaces the page's own content (its subpages stay) by a map as nestedMap makes it. */
    void edit(Map<String, Object> content) throws Exception {
        // Removes non-page children, then every property not under jcr:, so subpages and system
        // properties survive before yaml2Jcr writes the new content.
        for (Node child : NodeUtil.getNodes(page, node -> !PropertyUtil.getString(node, "jcr:primaryType").equals("mgnl:page"))) {
            child.remove();
        }
        for (PropertyIterator it = page.getProperties(); it.hasNext();) {
            Property property = it.nextProperty();
            if (!property.getName().startsWith("jcr:")) {
                property.remove();
            }
        }
        HelperUtils.yaml2Jcr(page, content);
        page.getSession().save();
    }

    /** The export action's dialog, its field filled with the comment, committed. */
    @SuppressWarnings("unchecked")
    void export(String comment) throws Exception {
        Map<String, Object> dialogDefinition = (Map<String, Object>) new Yaml().load(getClass().getResourceAsStream("/" + MODULE + "/dialogs/exportToGit.yaml"));
        dialog.start();
        JcrItemAdapter item = new JcrItemAdapter(page);
        // The dialog's first form property is the field that receives the comment; the commit
        // action then runs on that item as the dialog's commit button would.
        item.getItemProperty(at(dialogDefinition, "form", "properties").keySet().iterator().next()).setValue(comment);
        action(at(dialogDefinition, "actions", "commit"), item);
    }

    void remove() throws Exception {
        // Remove is a browser sub-app action, accept and reject are detail ones; all three run on
        // the open page.
        action(at(decoration, "subApps", "browser", "actions", "removeFromGit"), new JcrItemAdapter(page));
    }

    void accept() throws Exception {
        action(at(decoration, "subApps", "detail", "actions", "acceptVersion"), new JcrItemAdapter(page));
    }

    void reject() throws Exception {
        action(at(decoration, "subApps", "detail", "actions", "rejectVersion"), new JcrItemAdapter(page));
    }

    /** The selector gets the focus; its items. */
    @SuppressWarnings("unchecked")
    List<VersionInfo> versions() {
        // Focus first: before it the selector's data provider yields nothing, as JobsTest checks.
        BasicUtilsKt._focus(selector);
        return (List<VersionInfo>) selector.getDataProvider().fetch(new Query<>()).collect(Collectors.toList());
    }

    List<String> captions() {
        return versions().stream().map(selector.getItemCaptionGenerator()::apply).collect(Collectors.toList());
    }

    void select(int index) {
        selector.setValue(versions().get(index));
    }

    /** A preview request (or a live one) of the page through the filter chain; the main content node it leaves. */
    Node preview(boolean previewMode, boolean skip) throws Exception {
        // The filter class is read from the config workspace and a new filter is built on each
        // call.
        String filterClass = PropertyUtil.getString(sessions.get("config").getNode("/server/filters/cms/pageHistory"), "class");
        AbstractMgnlFilter filter = (AbstractMgnlFilter) components.newInstance(type(filterClass));
        MockRequest request = new MockRequest(context.getRequest().getSession());
        if (skip) {
            request.setParameter("skip-versions", "true");
        }
        // Primes the aggregation state as a page request would: page as main content node, the
        // preview flag, the page's template. The filter may replace the main content node, and
        // that node is returned.
        aggregationState.setMainContentNode(page);
        aggregationState.setPreviewMode(previewMode);
        aggregationState.setTemplateName(PropertyUtil.getString(page, "mgnl:template"));
        filter.doFilter(request, new MockResponse(), (req, res) -> { });
        return aggregationState.getMainContentNode();
    }

    /** Ticks or unticks the diff checkbox; the scripts sent to the browser. */
    List<String> diff(boolean on) {
        diff.setValue(on);
        List<String> scripts = new ArrayList<>();
        // Retrieving the pending calls empties the queue, so each call returns only the scripts
        // this toggle queued; each call's first parameter is the script text.
        for (ClientMethodInvocation call : ui.getPage().getJavaScript().retrievePendingRpcCalls()) {
            scripts.add(String.valueOf(call.getParameters()[0]));
        }
        return scripts;
    }

    void close() {
        subApp.stop();
    }

    void user(String name) {
        // Only the context user changes; UI, sessions and components stay, so the next action runs
        // as another user on the same page.
        context.setUser(new User(name, "en", Map.of()));
    }

    /** The notifications shown since the last call. */
    List<String> notifications() {
        // Runs tasks queued through ui.access first, such as LockListener's warning, so their
        // notifications are counted; clearing makes the next call return only newer ones.
        MockVaadin.INSTANCE.runUIQueue(false);
        List<String> captions = NotificationsKt.getNotifications().stream().map(Notification::getCaption).collect(Collectors.toList());
        NotificationsKt.clearNotifications();
        return captions;
    }
}
