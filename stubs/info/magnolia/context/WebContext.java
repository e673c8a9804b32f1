package info.magnolia.context;

import info.magnolia.cms.security.User;

import java.util.Map;

import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for Magnolia CMS, which no registry serves: the context of an HTTP request.
 */
public class WebContext extends Context {
    private final HttpServletRequest request;

    public WebContext(User user, Map<String, Session> sessions, HttpServletRequest request) {
        super(user, sessions);
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
