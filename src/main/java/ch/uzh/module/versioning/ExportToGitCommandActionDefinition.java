/*
 * Command action definition that makes the framework create ExportToGitCommandAction for it.
 */
package ch.uzh.module.versioning;

import info.magnolia.ui.api.action.CommandActionDefinition;

public class ExportToGitCommandActionDefinition extends CommandActionDefinition {
    public ExportToGitCommandActionDefinition() {
        setImplementationClass(ExportToGitCommandAction.class);
    }
}
