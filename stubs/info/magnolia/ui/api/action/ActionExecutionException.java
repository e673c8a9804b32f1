package info.magnolia.ui.api.action;

/**
 * Stand-in for Magnolia CMS, which no registry serves: an action that failed.
 */
public class ActionExecutionException extends Exception {

    public ActionExecutionException(Throwable cause) {
        super(cause);
    }
}
