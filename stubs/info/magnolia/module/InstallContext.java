package info.magnolia.module;

/**
 * Stand-in for Magnolia CMS, which no registry serves: the install of one module.
 */
public class InstallContext {
    private final String moduleName;

    public InstallContext(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }
}
