package info.magnolia.ui.form;

/**
 * Stand-in for Magnolia CMS, which no registry serves: An editor's callback, only held.
 */
public interface EditorCallback {
}
