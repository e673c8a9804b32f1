package info.magnolia.context;

import info.magnolia.cms.security.User;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * Stand-in for Magnolia CMS, which no registry serves: the current context, which the host sets.
 */
public class MgnlContext {
    private static Context current;

    public static void setInstance(Context context) {
        current = context;
    }

    public static Context getInstance() {
        return current;
    }

    public static User getUser() {
        return current.getUser();
    }

    public static Session getJCRSession(String workspace) throws RepositoryException {
        return current.getJCRSession(workspace);
    }

    public static WebContext getWebContext() {
        return current instanceof WebContext ? (WebContext) current : null;
    }
}
