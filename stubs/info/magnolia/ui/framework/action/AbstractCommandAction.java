package info.magnolia.ui.framework.action;

import info.magnolia.commands.CommandsManager;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.action.CommandActionDefinition;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Item;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Stand-in for Magnolia CMS, which no registry serves: runs the definition's command on the item,
 * then onPostExecute.
 */
public class AbstractCommandAction<D extends CommandActionDefinition> extends AbstractAction<D> {
    private final JcrItemAdapter item;
    private final CommandsManager commandsManager;

    /**
     * The uiContext and i18n arguments are ignored in this stub, unlike Magnolia's action, which
     * keeps both.
     */
    public AbstractCommandAction(D definition, JcrItemAdapter item, CommandsManager commandsManager, UiContext uiContext, SimpleTranslator i18n) {
        super(definition);
        this.item = item;
        this.commandsManager = commandsManager;
    }

    /** The workspace, path and identifier of the item. */
    protected Map<String, Object> buildParams(Item jcrItem) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("repository", jcrItem.getSession().getWorkspace().getName());
            params.put("path", jcrItem.getPath());
            params.put("uuid", ((Node) jcrItem).getIdentifier());
        } catch (RepositoryException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    protected JcrItemAdapter getCurrentItem() {
        return item;
    }

    @Override
    public void execute() throws ActionExecutionException {
        try {
            commandsManager.executeCommand(getDefinition().getCatalog(), getDefinition().getCommand(), buildParams(item.getJcrItem()));
            onPostExecute();
        } catch (Exception e) {
            throw new ActionExecutionException(e);
        }
    }

    protected void onPostExecute() throws Exception {
    }
}
