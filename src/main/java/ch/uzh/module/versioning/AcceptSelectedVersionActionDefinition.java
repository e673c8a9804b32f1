/*
 * Configured action definition whose only job is pointing the framework at
 * AcceptSelectedVersionAction.
 */
package ch.uzh.module.versioning;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class AcceptSelectedVersionActionDefinition extends ConfiguredActionDefinition {
    public AcceptSelectedVersionActionDefinition() {
        setImplementationClass(AcceptSelectedVersionAction.class);
    }
}
