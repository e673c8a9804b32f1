package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

/**
 * Stand-in for Magnolia CMS, which no registry serves: one step of a module's install.
 */
public interface Task {

    void execute(InstallContext installContext) throws Exception;
}
