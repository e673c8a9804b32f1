/*
 * Deletes a page's YAML export from its site's git repository and commits that deletion. The
 * repository is the directory named after the page's site, inside the module's git location. The
 * file is named after the page's JCR identifier. The commit author is the current user, with the
 * user's email property or ExportToGitCommand's default email. It returns false only when a git
 * call fails; if the file is missing it logs this and still returns true.
 */
package ch.uzh.module.versioning;

import com.google.inject.Provider;

import info.magnolia.commands.impl.BaseRepositoryCommand;
import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.module.site.functions.SiteFunctions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import javax.inject.Inject;
import javax.jcr.Node;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveFromGitCommand extends BaseRepositoryCommand {

	private Provider<HistoryModule> historyModuleProvider;
	private SiteFunctions siteFunctions;
	private static final Logger log = LoggerFactory.getLogger(RemoveFromGitCommand.class);

	
	@Inject
	public RemoveFromGitCommand(Provider<HistoryModule> historyModuleProvider, SiteFunctions siteFunctions) {
		this.historyModuleProvider = historyModuleProvider;
		this.siteFunctions = siteFunctions;
	}

	@Override
	public boolean execute(Context context) throws Exception {
		long start = System.currentTimeMillis();
		Node page = this.getJCRNode(context);
		HistoryModule moduleInstance = historyModuleProvider.get();
		String baseDir = moduleInstance.getGitLocation();
		// For example, a git location "/data/git" and site "main" give the repository
		// "/data/git/main".
		String repoPath = baseDir + "/" + siteFunctions.site(page).getName();
		// Define the yaml file 
		String fileName = page.getIdentifier();
		File targetDirectory = new File(repoPath);
		// The export sits at the root of the repository as "<identifier>.yaml".
		Path path = Paths.get(repoPath+"/"+fileName+".yaml");
		if(Files.exists(path)) {
			try {
				// Open a git repository relative to the directory which must be a git repo.
				try (Git git = Git.open(targetDirectory)) {
					String user = MgnlContext.getInstance().getUser().getName();
					String email = Optional.ofNullable(MgnlContext.getInstance().getUser().getProperty("email")).orElse(ExportToGitCommand.DEFAULT_EMAIL);
					
					// Remove yaml file from git and stage removal 
					git.rm().addFilepattern(fileName+".yaml").call();
					git.commit().setMessage("Removing "+fileName+" from the git index and working directory.").setAuthor(user, email).call();
					log.info("Git rm {} from repo {} in {} ms", fileName, targetDirectory, System.currentTimeMillis() - start);
				}
			} catch(GitAPIException e) {
				log.error("Cannot remove {} from the git repository.", fileName);
				e.printStackTrace();
				// Only GitAPIException is caught here; errors from Git.open, such as IOException,
				// propagate to the caller.
				return false;
			}
		} else {
			log.error("File " + fileName + ".yaml does not exist in git repo.");
		}
		return true;
	}

}
