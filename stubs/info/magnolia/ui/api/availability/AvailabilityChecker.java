package info.magnolia.ui.api.availability;

/**
 * Stand-in for Magnolia CMS, which no registry serves: The availability checker, only passed on.
 */
public class AvailabilityChecker {
}
