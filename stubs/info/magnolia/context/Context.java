package info.magnolia.context;

import info.magnolia.cms.security.User;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.NoSuchWorkspaceException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * Stand-in for Magnolia CMS, which no registry serves: a context with its attributes (such as a
 * command's parameters), the user and a JCR session per workspace.
 */
public class Context {
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<String, Session> sessions;
    private User user;

    public Context(User user, Map<String, Session> sessions) {
        this.user = user;
        this.sessions = sessions;
    }

    /** A context for a command, with the user and the sessions of the given one. */
    public Context(Context parent) {
        this(parent.getUser(), parent.sessions);
    }

    public Object get(String name) {
        return attributes.get(name);
    }

    public void put(String name, Object value) {
        attributes.put(name, value);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Session getJCRSession(String workspace) throws RepositoryException {
        Session session = sessions.get(workspace);
        if (session == null) {
            throw new NoSuchWorkspaceException(workspace);
        }
        return session;
    }
}
