package info.magnolia.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Stand-in for Magnolia CMS, which no registry serves: the selected items, observable.
 */
public class ValueContext<T> {
    private Set<T> items = Collections.emptySet();
    private final List<Consumer<Set<T>>> observers = new ArrayList<>();

    /** Replaces the selection and notifies every observer. */
    public void set(Set<T> items) {
        this.items = items;
        observers.forEach(observer -> observer.accept(items));
    }

    public Stream<T> get() {
        return items.stream();
    }

    /** The one selected item, if exactly one is selected. */
    public Optional<T> getSingle() {
        return items.size() == 1 ? Optional.of(items.iterator().next()) : Optional.empty();
    }

    public void observe(Consumer<Set<T>> observer) {
        observers.add(observer);
    }
}
