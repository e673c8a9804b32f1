/*
 * Rewrites the template property of pages and components from old names to new ones. It uses
 * from/to pairs read from the frontend module's template mappings at construction.
 * upgradeTemplates walks a node and all its descendants depth first. upgradePreviewTemplates first
 * makes sure a fixed set of areas exists under the page and its footer, then runs the same walk.
 * Repository and reflection failures are printed and skipped rather than thrown.
 */
package ch.uzh.module.versioning;

import ch.uzh.wcms.frontend.FrontendModule;

import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.objectfactory.Components;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

import org.apache.commons.beanutils.PropertyUtils;

public class DesignUpgradeHelper {
    /**
     * Maps an old template name to its replacement; filled only by init and read by
     * upgradeTemplates.
     */
    private HashMap<String, String> mappings = new HashMap<>();

    public DesignUpgradeHelper() {
        init();
    }

    private void init() {
        // Mapping values are read reflectively through their from and to bean properties, so any
        // value type with those getters works.
        final FrontendModule module = Components.getComponentProvider().getSingleton(FrontendModule.class);
        final Iterator valuesIterator = module.getTemplateMappings().values().iterator();
        while (valuesIterator.hasNext()) {
            final Object value = valuesIterator.next();
            String from = null, to = null;
            try {
                from = (String) PropertyUtils.getSimpleProperty(value, "from");
                to = (String) PropertyUtils.getSimpleProperty(value, "to");
                // A later mapping with the same from overwrites an earlier one; a value whose
                // properties cannot be read is skipped.
                mappings.put(from, to);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upgrades all the templates of a "preview" page.
     * This is necessary because the format of the preview page is different from the official design
     * @param page jcr node
     */
    public void upgradePreviewTemplates(final Node page){
        try {
            // createPath returns an existing area or adds a missing one, so running this on a page
            // that already has these areas leaves them as they are.
            NodeUtil.createPath(page,"serviceNavigation", "mgnl:area");
            NodeUtil.createPath(page, "breadcrumb", "mgnl:area");
            // The footer node is kept because the contact, map and link list areas are created
            // beneath it.
            final Node footer = NodeUtil.createPath(page, "footer", "mgnl:area");
            NodeUtil.createPath(footer, "contact", "mgnl:area");
            NodeUtil.createPath(footer, "map", "mgnl:area");
            NodeUtil.createPath(footer, "linklist", "mgnl:area");
            NodeUtil.createPath(footer, "linklist2", "mgnl:area");
        } catch (RepositoryException e) {
            e.printStackTrace();
        }
        upgradeTemplates(page);
    }

    /**
     * Upgrades the templates of a page.
     * Uses the module configuration to map the old templates to the new ones
     *
     * @param node to check for upgrades
     */
    public void upgradeTemplates(final Node node){
        try {
            if (node.isNodeType(NodeTypes.Page.NAME) || node.isNodeType(NodeTypes.Component.NAME)) {
                String template = PropertyUtil.getString(node, NodeTypes.Renderable.TEMPLATE);
                // A node with no template, or with a template missing from the mappings, keeps its
                // value; for example a mapping from "a" to "b" changes only nodes whose template
                // is exactly "a".
                if (mappings.containsKey(template)) {
                    final String newTemplate = mappings.get(template);
                    node.setProperty(NodeTypes.Renderable.TEMPLATE, newTemplate);
                }
            }
            // Children are visited for every node, including areas and other non-page types, so
            // components nested inside areas are reached too.
            final NodeIterator children = node.getNodes();
            while(children.hasNext()) {
                upgradeTemplates(children.nextNode());
            }
        } catch (RepositoryException e) {
            e.printStackTrace();
        }
    }

}
