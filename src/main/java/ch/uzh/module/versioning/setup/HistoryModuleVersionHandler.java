/*
 * Builds the module's basic install tasks: the module bootstrap task is added only when the server
 * configuration reports an admin instance, and otherwise an empty list is returned.
 */
package ch.uzh.module.versioning.setup;

import info.magnolia.cms.beans.config.ServerConfiguration;
import info.magnolia.module.DefaultModuleVersionHandler;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.ModuleBootstrapTask;
import info.magnolia.module.delta.Task;
import info.magnolia.objectfactory.Components;

import java.util.ArrayList;
import java.util.List;

public class HistoryModuleVersionHandler extends DefaultModuleVersionHandler {

    /**
     * The superclass method is never called, so its default tasks are replaced rather than
     * extended.
     */
    @Override
    protected List<Task> getBasicInstallTasks(InstallContext installContext) {

        List<Task> tasks = new ArrayList<Task>();

        // module bootstrap files are only installed on the admin (author) instance
        if (Components.getComponent(ServerConfiguration.class).isAdmin()) {
            tasks.add(new ModuleBootstrapTask());
        }

        return tasks;
    }
}
