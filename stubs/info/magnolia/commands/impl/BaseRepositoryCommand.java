package info.magnolia.commands.impl;

import info.magnolia.context.Context;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Stand-in for Magnolia CMS, which no registry serves: a command on a node, whose repository, path
 * and uuid are set from the command's parameters.
 */
public abstract class BaseRepositoryCommand {
    private String repository;
    private String path = "/";
    private String uuid;

    public abstract boolean execute(Context context) throws Exception;

    /** The node by uuid where one is given, else by path. */
    protected Node getJCRNode(Context context) throws RepositoryException {
        return uuid != null ? context.getJCRSession(repository).getNodeByIdentifier(uuid) : context.getJCRSession(repository).getNode(path);
    }

    public String getRepository() {
        return repository;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
