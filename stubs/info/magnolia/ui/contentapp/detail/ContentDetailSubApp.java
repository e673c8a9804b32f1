package info.magnolia.ui.contentapp.detail;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Stand-in for Magnolia CMS, which no registry serves: the detail subapp's observable location.
 */
public class ContentDetailSubApp {

    public static class LocationContext {
        private final Property<DetailLocation> location = new Property<>();

        public Property<DetailLocation> location() {
            return location;
        }
    }

    public static class Property<T> {
        private T value;
        private final List<Consumer<Optional<T>>> observers = new ArrayList<>();

        public void set(T value) {
            this.value = value;
            observers.forEach(observer -> observer.accept(Optional.ofNullable(value)));
        }

        public Optional<T> value() {
            return Optional.ofNullable(value);
        }

        public void observe(Consumer<Optional<T>> observer) {
            observers.add(observer);
        }
    }
}
