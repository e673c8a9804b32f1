package info.magnolia.module.site;

/**
 * Stand-in for Magnolia CMS, which no registry serves: a site, known by its name.
 */
public class Site {
    private final String name;

    public Site(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
