package ch.uzh.module.versioning;

/**
 * The module's class, filled from its config node /modules/uzh-module-versioning/config.
 */
public class HistoryModule {
    /**
     * Folder that holds one git repository per site.
     */
    private String gitLocation;

    public String getGitLocation() {
        return gitLocation;
    }

    public void setGitLocation(String gitLocation) {
        this.gitLocation = gitLocation;
    }
}
