package info.magnolia.objectfactory;

/**
 * Stand-in for Magnolia CMS, which no registry serves: the component provider that the host set.
 */
public class Components {
    private static ComponentProvider provider;

    public static void setComponentProvider(ComponentProvider componentProvider) {
        provider = componentProvider;
    }

    public static ComponentProvider getComponentProvider() {
        return provider;
    }

    public static <T> T getComponent(Class<T> type) {
        return provider.getComponent(type);
    }
}
