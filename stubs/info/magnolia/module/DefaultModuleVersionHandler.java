package info.magnolia.module;

import info.magnolia.module.delta.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Magnolia CMS, which no registry serves: installs a module by running its basic
 * install tasks.
 */
public class DefaultModuleVersionHandler {

    protected List<Task> getBasicInstallTasks(InstallContext installContext) {
        return new ArrayList<>();
    }

    public void install(InstallContext installContext) throws Exception {
        for (Task task : getBasicInstallTasks(installContext)) {
            task.execute(installContext);
        }
    }
}
