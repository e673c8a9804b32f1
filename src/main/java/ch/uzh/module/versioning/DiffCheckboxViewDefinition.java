/*
 * View definition that makes the framework build a DiffCheckboxView for this configuration.
 */
package ch.uzh.module.versioning;

import info.magnolia.ui.ConfiguredViewDefinition;

public class DiffCheckboxViewDefinition extends ConfiguredViewDefinition<DiffCheckboxView> {
    public DiffCheckboxViewDefinition() {
        setImplementationClass(DiffCheckboxView.class);
    }
}
