package info.magnolia.module.site.functions;

import info.magnolia.module.site.Site;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Stand-in for Magnolia CMS, which no registry serves: a page's site is its top-level ancestor.
 */
public class SiteFunctions {

    public Site site(Node page) {
        try {
            return new Site(page.getAncestor(1).getName());
        } catch (RepositoryException e) {
            throw new IllegalStateException(e);
        }
    }
}
