package info.magnolia.cms.beans.config;

/**
 * Stand-in for Magnolia CMS, which no registry serves: whether this is an author (admin) instance.
 */
public class ServerConfiguration {
    private boolean admin;

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
