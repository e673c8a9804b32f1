package info.magnolia.ui.api.action;

/**
 * Stand-in for Magnolia CMS, which no registry serves: names the class of an action.
 */
public interface ActionDefinition {

    Class<? extends AbstractAction> getImplementationClass();
}
