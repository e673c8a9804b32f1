package info.magnolia.objectfactory;

import com.google.inject.Injector;
import com.google.inject.Key;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;

import javax.inject.Inject;

/**
 * Stand-in for Magnolia CMS, which no registry serves: components from a Guice injector, and new
 * instances whose constructor takes given parameters (such as an action's definition) before
 * components.
 */
public class ComponentProvider {
    private final Injector injector;

    public ComponentProvider(Injector injector) {
        this.injector = injector;
    }

    public <T> T getComponent(Class<T> type) {
        return injector.getInstance(type);
    }

    public <T> T getSingleton(Class<T> type) {
        return injector.getInstance(type);
    }

    public <T> T newInstance(Class<T> type, Object... parameters) {
        Constructor<?> constructor = Arrays.stream(type.getConstructors())
                .filter(c -> c.isAnnotationPresent(Inject.class)).findFirst().orElse(type.getConstructors()[0]);
        Class<?>[] rawTypes = constructor.getParameterTypes();
        Type[] types = constructor.getGenericParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> rawType = rawTypes[i];
            Type key = types[i] instanceof TypeVariable ? rawType : types[i];
            args[i] = Arrays.stream(parameters).filter(rawType::isInstance).findFirst()
                    .orElseGet(() -> injector.getInstance(Key.get(key)));
        }
        try {
            return type.cast(constructor.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
