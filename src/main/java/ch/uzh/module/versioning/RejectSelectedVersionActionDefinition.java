/*
 * Configures the reject action so that the UI creates a RejectSelectedVersionAction for it.
 */
package ch.uzh.module.versioning;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class RejectSelectedVersionActionDefinition extends ConfiguredActionDefinition {

	public RejectSelectedVersionActionDefinition() {
		setImplementationClass(RejectSelectedVersionAction.class);
	}
}
