package info.magnolia.ui.api.app;

/**
 * Stand-in for Magnolia CMS, which no registry serves: A subapp's context, only passed on.
 */
public class SubAppContext {
}
