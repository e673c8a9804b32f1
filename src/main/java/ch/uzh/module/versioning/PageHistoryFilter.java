/*
 * In preview mode, swaps the request's main content node for a view of the git version that
 * PageHistory has selected for that page. The page identifier is looked up in PageHistory's
 * current versions. When a version is set, restoreGitNodeVersion rebuilds it from its YAML into a
 * node named after the identifier at the root of the magnolia-mgnlSystem workspace, opened through
 * the system context. The live node and the restored node are then wrapped together and set as the
 * main content node, and the template name is taken from that wrapper.
 */
package ch.uzh.module.versioning;

import info.magnolia.cms.core.AggregationState;
import info.magnolia.cms.filters.AbstractMgnlFilter;
import info.magnolia.context.SystemContext;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.jcr.util.PropertyUtil;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.LoginException;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * In preview mode, replaces the main content node with the currently selected git version of the page.
 * 
 */
public class PageHistoryFilter extends AbstractMgnlFilter {

    private Provider<AggregationState> aggregationStateProvider;
    private PageHistory pageHistory;
    private SystemContext systemContext;
    private static final Logger log = LoggerFactory.getLogger(PageHistoryFilter.class);

    @Inject
    public PageHistoryFilter(Provider<AggregationState> aggregationStateProvider, SystemContext systemContext, PageHistory pageHistory) {
        this.aggregationStateProvider = aggregationStateProvider;
        this.systemContext = systemContext;
        this.pageHistory = pageHistory;
    }

    @Override
    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // if there is no main content node, we don't have to apply the history filter
        // if its not in preview mode there is nothing to be applied either
        Node node = aggregationStateProvider.get().getMainContentNode();
        // Any one condition skips the swap: no main content node, not preview mode, or a
        // skip-versions request parameter with any value, even an empty one.
        boolean skip = node == null 
                || !aggregationStateProvider.get().isPreviewMode()
                || request.getParameter("skip-versions")!=null;

        if (!skip) {
            try {
                String version = pageHistory.getCurrentVersion(node.getIdentifier());
                // Null means no version is selected for this page, so the live node renders
                // unchanged.
                if(version != null){
                    log.info("Preview wrappedNode: " + node.getPath());
                    Node restoredGitNode = restoreGitNodeVersion(node, version);
                    Node wrappedNode = new PageHistoryPreviewWrapper(node, restoredGitNode);
                    aggregationStateProvider.get().setMainContentNode(wrappedNode);
                    // The template is read from the wrapper rather than the live node, so it
                    // follows what the wrapper reports for the selected version.
                    aggregationStateProvider.get().setTemplateName(NodeTypes.Renderable.getTemplate(wrappedNode));
                } 
            }catch (RepositoryException e) {
                log.error("Error resolving variant for node [{}]", node, e);
            }
        }
        // This is reached in every case, so a failed restore still renders the request, with the
        // main content node left as it was.
        chain.doFilter(request, response);
    }

    private Node restoreGitNodeVersion(Node node, String version) throws LoginException, RepositoryException {
        Session session = systemContext.getJCRSession("magnolia-mgnlSystem");

        String nodeUuid = node.getIdentifier();
        // A node left by an earlier preview of this page is removed first, so each request
        // rebuilds it from the version selected now.
        if(session.nodeExists("/" + nodeUuid)) {
            session.getRootNode().getNode(nodeUuid).remove();
            session.save();
        }

        Node gitNode = session.getRootNode().addNode(nodeUuid);
        gitNode.setPrimaryType("mgnl:page");
        // The empty node is saved before filling; when the YAML cannot be read it stays empty, and
        // the exception leaves the live page in the preview.
        session.save();

        // createYamlMap returns null when the commit or the page's YAML file cannot be read.
        Map<String, Object> yamlMap = pageHistory.createYamlMap(node, version);
        if(yamlMap != null) {
            HelperUtils.yaml2Jcr(gitNode, yamlMap);
            String template = PropertyUtil.getString(gitNode, "mgnl:template");
            // Only templates with this prefix are passed to DesignUpgradeHelper, and this happens
            // before the restored node is saved.
            if(template != null && template.startsWith("uzh-wcms-publications")) {
                //Upgrade design template 
                new DesignUpgradeHelper().upgradePreviewTemplates(gitNode);
            }
            gitNode.getSession().save();
        } else {
            throw new RepositoryException("Could not restore node " + node + " to mgnl-system workspace");
        }
        return gitNode;
    }
}
