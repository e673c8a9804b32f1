package info.magnolia.commands;

import info.magnolia.commands.impl.BaseRepositoryCommand;
import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.objectfactory.Components;

import java.util.Map;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Stand-in for Magnolia CMS, which no registry serves: runs the command that a module registers in
 * the config workspace under /modules/&lt;module&gt;/commands/&lt;catalog&gt;/&lt;command&gt; by its class.
 */
public class CommandsManager {

    public boolean executeCommand(String catalog, String command, Map<String, Object> params) throws Exception {
        String relPath = "commands/" + catalog + "/" + command;
        for (NodeIterator modules = MgnlContext.getJCRSession("config").getNode("/modules").getNodes(); modules.hasNext();) {
            Node module = modules.nextNode();
            if (module.hasNode(relPath)) {
                Class<?> type = Class.forName(PropertyUtil.getString(module.getNode(relPath), "class"));
                // Only commands that extend BaseRepositoryCommand run in this stub; Magnolia's
                // CommandsManager runs any registered command.
                BaseRepositoryCommand instance = (BaseRepositoryCommand) Components.getComponentProvider().newInstance(type);
                BeanUtils.populate(instance, params);
                Context context = new Context(MgnlContext.getInstance());
                params.forEach(context::put);
                return instance.execute(context);
            }
        }
        throw new IllegalArgumentException("No command " + catalog + "/" + command);
    }
}
