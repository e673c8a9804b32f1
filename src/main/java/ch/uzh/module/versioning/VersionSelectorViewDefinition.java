/*
 * Configures the view so that the UI builds a VersionSelectorView for it.
 */
package ch.uzh.module.versioning;

import info.magnolia.ui.ConfiguredViewDefinition;

public class VersionSelectorViewDefinition extends ConfiguredViewDefinition<VersionSelectorView> {

    public VersionSelectorViewDefinition() {
        setImplementationClass(VersionSelectorView.class);
    }
}
