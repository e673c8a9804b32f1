package info.magnolia.ui;

/**
 * Stand-in for Magnolia CMS, which no registry serves: Marks a view that the UI framework builds.
 */
public interface UIComponent {
}
