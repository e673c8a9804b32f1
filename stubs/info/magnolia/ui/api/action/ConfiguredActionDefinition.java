package info.magnolia.ui.api.action;

/**
 * Stand-in for Magnolia CMS, which no registry serves: an action definition as configured.
 */
public class ConfiguredActionDefinition implements ActionDefinition {
    private Class<? extends AbstractAction> implementationClass;

    @Override
    public Class<? extends AbstractAction> getImplementationClass() {
        return implementationClass;
    }

    public void setImplementationClass(Class<? extends AbstractAction> implementationClass) {
        this.implementationClass = implementationClass;
    }
}
