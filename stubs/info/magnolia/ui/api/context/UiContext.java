package info.magnolia.ui.api.context;

/**
 * Stand-in for Magnolia CMS, which no registry serves: The UI context of an action, only passed on.
 */
public class UiContext {
}
