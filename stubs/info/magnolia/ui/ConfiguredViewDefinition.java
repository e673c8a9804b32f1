package info.magnolia.ui;

/**
 * Stand-in for Magnolia CMS, which no registry serves: names the class of a view.
 */
public class ConfiguredViewDefinition<T> {
    private Class<? extends T> implementationClass;

    public Class<? extends T> getImplementationClass() {
        return implementationClass;
    }

    public void setImplementationClass(Class<? extends T> implementationClass) {
        this.implementationClass = implementationClass;
    }
}
