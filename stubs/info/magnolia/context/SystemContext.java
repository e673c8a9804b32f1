package info.magnolia.context;

import info.magnolia.cms.security.User;

import java.util.Map;

import javax.jcr.Session;

/**
 * Stand-in for Magnolia CMS, which no registry serves: the context of the system itself.
 */
public class SystemContext extends Context {
    public SystemContext(User user, Map<String, Session> sessions) {
        super(user, sessions);
    }
}
