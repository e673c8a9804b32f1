package info.magnolia.ui.api.action;

/**
 * Stand-in for Magnolia CMS, which no registry serves: The action executor, only passed on.
 */
public class ActionExecutor {
}
