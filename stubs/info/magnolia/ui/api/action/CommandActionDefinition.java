package info.magnolia.ui.api.action;

import info.magnolia.ui.framework.action.AbstractCommandAction;

/**
 * Stand-in for Magnolia CMS, which no registry serves: an action that runs the command of a catalog.
 */
public class CommandActionDefinition extends ConfiguredActionDefinition {
    private String catalog;
    private String command;

    public CommandActionDefinition() {
        setImplementationClass(AbstractCommandAction.class);
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
