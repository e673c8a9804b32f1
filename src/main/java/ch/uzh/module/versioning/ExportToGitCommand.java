/*
 * Saves a page's content as a YAML file in a per-site Git repository and commits it, attaching a
 * CSV note with identifier, date, user and comment. The repository sits under the module's
 * configured Git location, in a folder named after the page's site, and is created on first use.
 * The YAML is written to the work tree and staged by fastAdd straight into the index. It is then
 * committed with the current user as author and annotated with the note. On success PageHistory
 * records that the page has versions; failures in initialising, writing, staging, committing or
 * noting are logged or printed and return false.
 */
package ch.uzh.module.versioning;

import au.com.bytecode.opencsv.CSVWriter;

import com.google.inject.Provider;

import info.magnolia.commands.impl.BaseRepositoryCommand;
import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.module.site.functions.SiteFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import javax.inject.Inject;
import javax.jcr.Node;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Export to Git Action object saves a pages configuration
 * as a yaml file in our git repository
 */
public class ExportToGitCommand extends BaseRepositoryCommand {

    /**
     * The module instance is obtained through this provider each time execute runs.
     */
    private Provider<HistoryModule> historyModuleProvider;
    private SiteFunctions siteFunctions;
    private PageHistory pageHistory;
    /**
     * Author address used when the user has no email property.
     */
    static String DEFAULT_EMAIL = "git-export@cms.example";

    private static final Logger log = LoggerFactory.getLogger(ExportToGitCommand.class);

    @Inject
    public ExportToGitCommand(Provider<HistoryModule> historyModuleProvider, final SiteFunctions siteFunctions, final PageHistory pageHistory) {
        super();
        this.historyModuleProvider = historyModuleProvider;
        this.siteFunctions = siteFunctions;
        this.pageHistory = pageHistory;
    }

    @Override
    public boolean execute(Context ctx) throws Exception {
        final long start = System.currentTimeMillis();
        final Node page = getJCRNode(ctx);
        final HistoryModule moduleInstance = historyModuleProvider.get();
        final String baseDir = moduleInstance.getGitLocation();
        // For example a Git location of /data/git and a site named main give the repository folder
        // /data/git/main.
        final String repoPath = baseDir + "/" + siteFunctions.site(page).getName();
        final File siteRepo  = new File(repoPath);

        // Only a missing folder triggers init; an existing folder that is not a repository fails
        // later at Git.open and ends in a false return.
        if (!siteRepo.exists()){
            try {
                Git.init().setDirectory(siteRepo).call();
            } catch (GitAPIException | IllegalStateException e) {
                log.error("Cannot initialise git repository.");
                e.printStackTrace();
                return false;
            }
        }

        // With no comment the commit message and the last CSV field are empty.
        String comment = "";
        if (ctx.get("comment") != null){
            comment = (String) ctx.get("comment");
        }

        // Configure the YAML dumper
        DumperOptions options = new DumperOptions();
        // Block flow style puts every mapping entry on its own line, indented by two, and every
        // scalar is single-quoted.
        options.setIndent(2);
        options.setDefaultScalarStyle(DumperOptions.ScalarStyle.SINGLE_QUOTED);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        final Yaml yaml = new Yaml(options);

        // Write the page configuration to a file under the Git repository
        final String uuid = getUuid();
        try {
            // The file is named after the identifier from getUuid, so each page has one file that
            // each export overwrites.
            File targetYAMLFile = new File(repoPath + "/" + uuid + ".yaml");
            try (FileWriter writer = new FileWriter(targetYAMLFile)) {
                yaml.dump(HelperUtils.nestedMap(page), writer);
            }
        } catch (IOException e) {
            log.error("Cannot write" + getUuid() + ".yaml to the gitrepo directory.");
            e.printStackTrace();
            return false;
        }
        log.info("Will open repo {} after {} ms", siteRepo, (System.currentTimeMillis() - start));
        // try-with-resources closes the repository on every path out of the block.
        try (Git git = Git.open(siteRepo)) {
            log.info("Did open repo {} after {} ms", siteRepo, (System.currentTimeMillis() - start));
            final String filename = uuid + ".yaml";
            final String user = MgnlContext.getInstance().getUser().getName();
            // Optional supplies the default address when the user has no email property.
            final String email = Optional.ofNullable(MgnlContext.getInstance().getUser().getProperty("email")).orElse(DEFAULT_EMAIL);
            log.info("Will fastAdd() {} to repo {} after {} ", filename, siteRepo, (System.currentTimeMillis() - start));
            // When staging fails the method returns false before any commit is made.
            boolean success = fastAdd(git.getRepository(), filename);
            if (!success) return false;
            log.info("Did fastAdd() {} to repo {} after {} ", filename, siteRepo, (System.currentTimeMillis() - start));
            // Commit the change and retrieve the commit ID
            final RevCommit commit = git.commit().setMessage(comment).setAuthor(user, email).call();
            log.info("Did Commit() {} to repo {} after {}", filename, siteRepo, (System.currentTimeMillis() - start));

            // Add a git note with date, user, comment and uuid as a comma seperated list
            // (the date in CET, as getAvailableVersions reads it)
            final LocalDateTime currentDateTime = LocalDateTime.now(ZoneId.of("CET"));
            final DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;
            final String date = currentDateTime.format(formatter);
            // Field order is identifier, date, user, comment; CSVWriter writes them as one line of
            // quoted, comma-separated values.
            final String[] values = { uuid, date, user, comment };
            // Format as CSV row
            try (StringWriter sw = new StringWriter(); CSVWriter csvWriter = new CSVWriter(sw)) {
                csvWriter.writeNext(values);
                String csv = sw.toString();
                log.info("Will add notes {} to repo {} after {} ", filename, siteRepo, (System.currentTimeMillis() - start));
                // The note is attached to the new commit under the default notes ref.
                git.notesAdd().setMessage(csv).setObjectId(commit).call();
                log.info("Did add notes {} to repo {} after {} ms", filename, siteRepo, (System.currentTimeMillis() - start));
            }

            // Update versioning state
            pageHistory.setHasVersions(uuid, true);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Stages one file by storing its blob and rebuilding the index directly, without scanning the
     * work tree. Returns false after printing the error and removing the index lock through
     * HelperUtils when any step fails.
     */
    private boolean fastAdd(Repository repo, String filename) throws GitAPIException {
        final ObjectInserter inserter = repo.newObjectInserter();

        // The file must already be in the work tree under this name, as execute writes it before
        // calling.
        final File yaml = new File(repo.getWorkTree() + "/" + filename);

        try (inserter) {
            // Lock the DirCache, start an update
            DirCache dc = repo.lockDirCache();
            DirCacheBuilder builder = dc.builder();

            int pos = dc.findEntry(filename);
            DirCacheEntry entry;

            // A negative position means the file is not yet tracked, so a fresh regular-file entry
            // is made; otherwise the existing entry is updated.
            if (pos < 0) {
                entry = new DirCacheEntry(filename);
                entry.setFileMode(FileMode.REGULAR_FILE);
            } else {
                entry = dc.getEntry(pos);
            }

            // Length and timestamp are recorded so the index entry matches the file on disk.
            long len = yaml.length();
            entry.setLength(len);
            // Git precision is limited to 1s, so fudge the time
            entry.setLastModified(Instant.ofEpochMilli(yaml.lastModified() - 1000));

            // Write the object to the ObjectDatabase and set into the entry
            ObjectId id;
            try (InputStream in = new FileInputStream(yaml)) {
                id = inserter.insert(Constants.OBJ_BLOB, len, in);
            }
            entry.setObjectId(id);

            // Copy all of the other entries into the new index.
            for (int i = 0; i < dc.getEntryCount(); i++)
                if (i == pos) {
                    builder.add(entry);
                } else {
                    builder.add(dc.getEntry(i));
                }
            if (pos < 0) {
                builder.add(entry);
            }

            // Write the index back to disk
            inserter.flush();
            builder.commit();
        } catch (Exception e) {
            e.printStackTrace();
            HelperUtils.removeLock(repo.getDirectory());
            return false;
        }

        return true;
    }


}
