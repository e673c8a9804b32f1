package ch.uzh.module.versioning;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.collect.Lists;
import com.google.inject.Provider;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.predicate.NodeFilteringPredicate;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.site.functions.SiteFunctions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.notes.Note;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and restores page versions kept in a git repository per site, one YAML file per page named
 * by node identifier, with a git note per commit describing it. Both maps below live as long as
 * this instance and are not synchronized.
 */
public class PageHistory {
    private static final Logger log = LoggerFactory.getLogger(PageHistory.class);

    /**
     * Map with keys identified by the node UUIDs and boolean values stating if
     * there is a git version created for the given node.
     */
    private HashMap<String, Boolean> hasVersion;
    /**
     * Map with keys identified as node UUIDs and values being the versions as
     * unique SHA string of git.
     */
    private HashMap<String, String> currentVersions;

    private Provider<HistoryModule> historyModuleProvider;
    private SiteFunctions siteFunctions;

    @Inject
    public PageHistory(Provider<HistoryModule> historyModuleProvider, SiteFunctions siteFunctions) {
        hasVersion = new HashMap<String, Boolean>();
        currentVersions = new HashMap<String, String>();
        this.historyModuleProvider = historyModuleProvider;
        this.siteFunctions = siteFunctions; 
    }

    /**
     * The YAML is read before the content is cleared, so a version that cannot be read leaves the
     * page as it is and throws.
     */
    public void loadVersion(String versionID, Node pageNode) throws RepositoryException {
        long start = System.currentTimeMillis();
        Map<String, Object> yamlMap = createYamlMap(pageNode, versionID);
        if (yamlMap == null) {
            throw new RepositoryException("Cannot read version " + versionID + " of page " + pageNode.getPath());
        }
        clearPageContent(pageNode);
        try {
            HelperUtils.yaml2Jcr(pageNode, yamlMap);
            // Saves the page together with the restored content; clearPageContent has already
            // saved the removals separately.
            pageNode.getSession().save();
            log.info("Restore version {} for page {} in {} ms", versionID, pageNode.getPath(), System.currentTimeMillis() - start);
        } catch (RepositoryException e) {
            log.error("Cannot access the node in the repository.");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Looks the page up by identifier in the "website" workspace; any repository failure yields an
     * empty list rather than an exception.
     */
    public List<VersionInfo> getAvailableVersions(String nodeID) {
        try {
            Node pageNode = MgnlContext.getJCRSession("website").getNodeByIdentifier(nodeID);
            return getAvailableVersions(pageNode);
        } catch (RepositoryException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * Get all available version corresponding to a given page node.
     * 
     * @param pageNode
     *            - is the current page node the user is working on
     * @return a list of versions corresponding to the page
     */
    public List<VersionInfo> getAvailableVersions(Node pageNode) {
        long start = System.currentTimeMillis();
        HistoryModule moduleInstance = historyModuleProvider.get();
        String basePath = moduleInstance.getGitLocation();
        // The repository sits under the configured git location in a directory named after the
        // page's site, e.g. "<gitLocation>/mysite".
        String repoPath = basePath + "/" + siteFunctions.site(pageNode).getName();
        File targetDirectory = new File(repoPath);
        List<VersionInfo> versionList = new ArrayList<VersionInfo>();

        // Git.init on an existing directory opens it, and on a new one creates an empty
        // repository, so a site without history gives an empty list.
        try (Git git = Git.init().setDirectory(targetDirectory).call()) {
            String uuid = pageNode.getIdentifier();
            Repository repository = git.getRepository();
            // Use CSVReader from opencsv to parse the note data.
            List<Note> notes = git.notesList().call();
            // Every note in the repository is read for each call, so the cost grows with the total
            // number of versions of all pages in the site.
            for (Note note : notes) {
                ObjectLoader loader = repository.open(note.getData());
                String content = new String(loader.getBytes());
                CSVReader csvReader = new CSVReader(new StringReader(content));
                // Only the first CSV row counts, with columns uuid, local date-time, author,
                // comment; a note with fewer than four columns throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                String[] values = csvReader.readAll().get(0);
                if (values[0].equals(uuid)) {
                    // The note's name is the commit id it annotates, used both as version id and
                    // as the label.
                    String commit = note.getName();
                    String dateString = values[1];
                    String author = values[2];
                    String comment = values[3];
                    LocalDateTime dateTime = LocalDateTime.parse(dateString);
                    // The stored date has no zone and is read as CET, e.g. "2020-06-01T12:00"
                    // becomes 10:00 UTC under summer time.
                    Date date = Date.from(dateTime.atZone(ZoneId.of("CET")).toInstant());
                    versionList.add(new VersionInfo(commit, date, author, commit, comment)); 
                }
            }
            log.info("Get version list for page {} in {} ms", pageNode.getPath(), System.currentTimeMillis() - start);
        } catch (GitAPIException | MissingObjectException e) {
            e.printStackTrace();
        } catch (RepositoryException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Newest first; equal timestamps keep their relative order because List.sort is stable.
        versionList.sort(new Comparator<VersionInfo>() {
            @Override
            public int compare(VersionInfo v1, VersionInfo v2) {
                long t1 = v1.getDate().getTime(), t2 = v2.getDate().getTime();
                return t1 == t2 ? 0 : (t1 < t2 ? 1 : -1);
            }
        });

        return versionList;
    }

    /**
     * The answer is cached per page for the lifetime of this instance, so new versions show only
     * after setHasVersions updates the entry. A repository error reports true without caching.
     */
    public boolean hasVersion(Node pageNode) {
        try {
            String uuid = pageNode.getIdentifier();
            if (hasVersion.containsKey(uuid)) {
                return hasVersion.get(uuid);
            }
            List<VersionInfo> infos = getAvailableVersions(pageNode);
            if (infos.size() > 0) {
                hasVersion.put(uuid, true);
                return true;
            }
            hasVersion.put(uuid, false);
            return false;
        } catch (RepositoryException e) {
            e.printStackTrace();
            return true;
        }
    }

    public void setHasVersions(String uuid, boolean value) {
        hasVersion.put(uuid, value);
    }

    /**
     * Read the given git version of the page as a YAML map.
     * 
     * @param pageNode
     *            node whose version is read
     * @param versionID
     *            SHA string of the version
     * @return the YAML content of the version, or null if it cannot be read
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> createYamlMap(Node pageNode, String versionID) {
        // These dumper options only affect output; load ignores them.
        DumperOptions options = new DumperOptions();
        options.setIndent(2);
        options.setDefaultScalarStyle(DumperOptions.ScalarStyle.SINGLE_QUOTED);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);

        Yaml yaml = new Yaml(options);
        Map<String, Object> yamlMap = null;
        HistoryModule moduleInstance = historyModuleProvider.get();
        String baseDir = moduleInstance.getGitLocation();
        String repoPath = baseDir + "/" + siteFunctions.site(pageNode).getName();
        File targetDirectory = new File(repoPath);
        try (Git git = Git.init().setDirectory(targetDirectory).call();
                RevWalk revWalk = new RevWalk(git.getRepository())) {
            String fileName = pageNode.getIdentifier() + ".yaml";
            Repository repository = git.getRepository();
            ObjectId id = repository.resolve(versionID);
            RevCommit commit = revWalk.parseCommit(id);
            revWalk.dispose();
            // TreeWalk.forPath returns null when the page file is absent from that commit, which
            // then fails with a NullPointerException that is not among the caught exceptions.
            TreeWalk treeWalk = TreeWalk.forPath(repository, fileName, commit.getTree());
            InputStream yamlFile = repository.open(treeWalk.getObjectId(0), Constants.OBJ_BLOB).openStream();
            treeWalk.close();
            yamlMap = (Map<String, Object>) yaml.load(yamlFile);
            yamlFile.close();
        } catch (RepositoryException | IllegalStateException | GitAPIException | RevisionSyntaxException
                | IOException e) {
            log.info("Cannot retrieve page version from git repository");
            e.printStackTrace();
        }
        return yamlMap;
    }

    /**
     * Clears the page content (filtered child nodes and properties) before a
     * version is restored, keeping only the identity and system properties
     * listed below.
     */
    private void clearPageContent(Node pageNode) {
        try {
            Session session = pageNode.getSession();

            // Remove the children selected by the node type predicate
            NodeFilteringPredicate nodePredicate = new NodeFilteringPredicate();
            // The predicate filters out the given types, so subpages (mgnl:page) stay and all other
            // children go; the version's YAML holds no subpages.
            nodePredicate.setNodeTypes(Lists.newArrayList("mgnl:page"));
            Iterable<Node> childrenIterable = NodeUtil.getNodes(pageNode, nodePredicate);
            // Children are collected first so removal does not change the iterator being walked.
            List<Node> nodes = new ArrayList<Node>();
            for (Node child : childrenIterable) {
                nodes.add(child);
                log.debug("Added node to remove: " + child.getName() + child.getPath());
            }
            for (Node item : nodes) {
                log.debug("Delete node [{}] from [{}]", item.getName(), item.getName());
                item.remove();
            }

            // Remove all properties except the identity and system properties below
            PropertyIterator propertiesIterable = pageNode.getProperties();
            while (propertiesIterable.hasNext()) {
                Property currProperty = propertiesIterable.nextProperty();
                String propertyName = currProperty.getName();
                // These six properties carry the node's identity, type and creation data and
                // cannot be reset by a restore.
                if (!Arrays.asList("jcr:createdBy", "jcr:uuid", "mgnl:lastModified", "jcr:primaryType", "jcr:created", "jcr:mixinTypes").contains(propertyName)) {
                    pageNode.getProperty(propertyName).remove();
                    log.debug("Removed page property : " + propertyName);
                }
            }
            // Removals are saved here, before the version is written, so they persist even if the
            // restore fails.
            session.save();
            log.info("Successfully deleted children nodes and properties for : {}", pageNode.getName());
        } catch (RepositoryException e) {
            log.error("Cannot access the node in the repository.");
            e.printStackTrace();
        }
    }

    /**
     * A null version clears the selection, so the preview filter shows the live page again.
     */
    public void setCurrentVersion(String nodeUUID, String versionID) {
        if(versionID == null) {
            currentVersions.remove(nodeUUID);
        }
        else {
            currentVersions.put(nodeUUID, versionID);
            // The page editor subapp drops the selection from this map, through the HTTP session.
            MgnlContext.getWebContext().getRequest().getSession().setAttribute("currentVersions", currentVersions);
        }
    }

    public String getCurrentVersion(String nodeUUID) {
        return currentVersions.get(nodeUUID);
    }
}
