package info.magnolia.ui.api.action;

/**
 * Stand-in for Magnolia CMS, which no registry serves: an action with its definition.
 */
public abstract class AbstractAction<D extends ActionDefinition> {
    private final D definition;

    protected AbstractAction(D definition) {
        this.definition = definition;
    }

    public D getDefinition() {
        return definition;
    }

    public abstract void execute() throws ActionExecutionException;
}
