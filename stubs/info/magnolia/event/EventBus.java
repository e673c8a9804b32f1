package info.magnolia.event;

/**
 * Stand-in for Magnolia CMS, which no registry serves: An event bus, only passed on to the page editor subapp.
 */
public class EventBus {
}
