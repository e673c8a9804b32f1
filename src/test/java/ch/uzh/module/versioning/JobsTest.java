/*
 * Each test starts from a fresh author Host whose git location is a JUnit temporary folder, so no
 * repository carries over between tests. The helpers build the common state: openPage creates
 * /site/news with a subpage and content, selectFirst exports it twice and selects the older
 * version, and log reads the site repository's commits. The tests then act through Host and check
 * the git repository, the system workspace copy, the live page, the selector, the diff checkbox
 * and the notifications.
 */
package ch.uzh.module.versioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.uzh.wcms.frontend.FrontendModule;

import com.vaadin.data.provider.Query;

import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.contentapp.detail.DetailLocation;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Session;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.notes.Note;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of JOBS.md, through the module's classes as the host joins them, then the rules
 * and error paths they rest on.
 */
class JobsTest {
    @TempDir
    Path git;
    Host host;

    @BeforeEach
    void start() throws Exception {
        // The Host comes first: its install creates the config node that setGitLocation writes
        // into.
        host = new Host(true);
        host.setGitLocation(git.toString());
    }

    /** The page /site/news with a title, a teaser and a form, and a subpage. */
    void openPage(String template, String title) throws Exception {
        // Opening the subpage first makes /site/news a page with the child page sub; the second
        // open makes news the open page.
        host.open("/site/news/sub");
        host.open("/site/news");
        // The form component is the one the preview is expected to hide behind a placeholder,
        // matching the form entry of the excludes config.
        host.edit(Map.of("mgnl:template", template, "title", title, "main", Map.of("jcr:primaryType", "mgnl:area",
                "teaser", Map.of("jcr:primaryType", "mgnl:component", "mgnl:template", "f:components/teaser", "tags", List.of("a", "b")),
                "contact", Map.of("jcr:primaryType", "mgnl:component", "mgnl:template", "f:components/form"))));
    }

    /** Exports the page as "v1" and, retitled, as "v2", and selects v1. */
    void selectFirst(String template) throws Exception {
        // Two exports leave v2 first and v1 second in the selector, so select(1) picks v1, titled
        // Old, while the live page says New; the notifications call discards the export messages.
        openPage(template, "Old");
        host.export("v1");
        host.page.setProperty("title", "New");
        host.page.getSession().save();
        host.export("v2");
        host.notifications();
        host.select(1);
    }

    List<RevCommit> log() throws Exception {
        List<RevCommit> commits = new ArrayList<>();
        // Commits of the repository in the site folder under the git location, newest first as
        // JGit's log walks them.
        try (Git repo = Git.open(git.resolve("site").toFile())) {
            repo.log().call().forEach(commits::add);
        }
        return commits;
    }

    Session system() {
        // Workspace where the preview copy of a selected version is kept under the page's
        // identifier.
        return host.sessions.get("magnolia-mgnlSystem");
    }

    @Test
    void installPutsConfigAndCommandsOnAuthorAndNothingOnPublic() throws Exception {
        Session config = host.sessions.get("config");
        assertEquals("form,iframe", config.getNode("/modules/uzh-module-versioning/config/excludes").getProperty("elements").getString());
        assertEquals(ExportToGitCommand.class.getName(), config.getNode("/modules/uzh-module-versioning/commands/versioning/exportToGit").getProperty("class").getString());
        assertEquals(git.toString(), host.components.getComponent(HistoryModule.class).getGitLocation());

        Host publicHost = new Host(false);
        assertFalse(publicHost.sessions.get("config").nodeExists("/modules"));
    }

    @Test
    void exportCommitsYamlWithNoteAndClosesDialog() throws Exception {
        openPage("t:pages/standard", "Title");
        host.export("first, with a comma");
        String id = host.page.getIdentifier();

        // The page is stored as its identifier plus .yaml in the site repository.
        assertTrue(new File(git.toFile(), "site/" + id + ".yaml").isFile());
        RevCommit commit = log().get(0);
        assertEquals("first, with a comma", commit.getFullMessage());
        assertEquals("editor", commit.getAuthorIdent().getName());
        // The context user carries no attributes, and the author email is DEFAULT_EMAIL.
        assertEquals(ExportToGitCommand.DEFAULT_EMAIL, commit.getAuthorIdent().getEmailAddress());
        try (Git repo = Git.open(git.resolve("site").toFile())) {
            Note note = repo.notesShow().setObjectId(commit).call();
            // The note is one CSV row: quoted identifier first, user and comment last, the comma
            // of the comment kept inside its quotes.
            String row = new String(repo.getRepository().open(note.getData()).getBytes());
            assertTrue(row.startsWith("\"" + id + "\",\"") && row.endsWith("\"editor\",\"first, with a comma\"\n"), row);
        }
        assertTrue(host.components.getComponent(PageHistory.class).hasVersion(host.page));
        assertFalse(host.dialog.isOpen());
        assertEquals(List.of("The page was exported to git."), host.notifications());

        // A second export adds a new commit, giving two in the log.
        host.export("second");
        assertEquals(2, log().size());
    }

    @Test
    void removeCommitsTheRemovalOnceAndLogsAMissingFile() throws Exception {
        openPage("t:pages/standard", "Title");
        host.export("first");
        String id = host.page.getIdentifier();
        host.remove();

        assertEquals("Removing " + id + " from the git index and working directory.", log().get(0).getFullMessage());
        assertFalse(new File(git.toFile(), "site/" + id + ".yaml").exists());
        // The second remove finds no file and makes no commit: the log stays at two, the export
        // and the first removal.
        host.remove();
        assertEquals(2, log().size());
    }

    @Test
    void selectorListsThisPagesVersionsNewestFirstOnlyAfterFocus() throws Exception {
        // A version of another page in the same site must not appear in this page's list.
        host.open("/site/other");
        host.export("other page");
        openPage("t:pages/standard", "Title");
        // Eleven exports but only ten listed, newest first: v11 at index 0, v2 at index 9, v1 left
        // out.
        for (int i = 1; i <= 11; i++) {
            host.export("v" + i);
        }
        assertEquals(0, host.selector.getDataProvider().size(new Query<>()), "looked up before the focus");

        List<VersionInfo> versions = host.versions();
        assertEquals(10, versions.size());
        assertEquals("v11", versions.get(0).getComment());
        assertEquals("v2", versions.get(9).getComment());
        // The caption is timeAgo's wording, here "just now", followed by a short date and an AM or
        // PM time in parentheses.
        assertTrue(host.captions().get(0).matches("just now \\(\\d+/\\d+/\\d+ \\d+:\\d+ [AP]M\\)"), host.captions().get(0));

        // A page without exports lists nothing, and the selector hides once the location's view is
        // edit instead of view.
        host.open("/site/empty");
        assertEquals(List.of(), host.captions());
        host.locationContext.location().set(new DetailLocation("/site/empty", "edit"));
        assertFalse(host.selector.isVisible());
    }

    @Test
    void selectionRefreshesEditorAndLocksThePageForItsUser() throws Exception {
        selectFirst("t:pages/standard");
        String id = host.page.getIdentifier();
        // The selected version, index 1, is recorded as current for the page's identifier, and the
        // editor has refreshed.
        assertEquals(host.versions().get(1).getId(), host.components.getComponent(PageHistory.class).getCurrentVersion(id));
        assertTrue(host.editor.getRefreshes() > 0);
        assertEquals(List.of(), host.notifications());

        // Another user selecting on the same page gets the lock warning naming the user who
        // selected first.
        host.user("other");
        host.select(0);
        assertEquals(List.of("This page is locked by editor."), host.notifications());

        // Rejecting as editor releases the lock, so the other user then selects without a warning.
        host.user("editor");
        host.reject();
        host.user("other");
        host.select(1);
        assertEquals(List.of(), host.notifications());
    }

    @Test
    void previewShowsTheVersionWithLiveSubpagesAndPlaceholders() throws Exception {
        selectFirst("t:pages/standard");
        // With v1 selected the preview is a wrapper showing the old title, the live subpage sub
        // and a system-workspace copy.
        Node preview = host.preview(true, false);

        assertTrue(preview instanceof PageHistoryPreviewWrapper);
        assertEquals("Old", preview.getProperty("title").getString());
        assertEquals("t:pages/standard", host.aggregationState.getTemplateName());
        assertTrue(preview.hasNode("sub"));
        assertTrue(system().nodeExists("/" + host.page.getIdentifier()));
        Node main = preview.getNode("main");
        assertEquals("f:components/teaser", PropertyUtil.getString(main.getNode("teaser"), "mgnl:template"));
        // The form component is hidden under its own name; one placeholder child stands in for it
        // with parameter form, so tea* and contact together match only teaser.
        assertFalse(main.hasNode("contact"));
        assertThrows(PathNotFoundException.class, () -> main.getNode("contact"));
        assertTrue(preview.hasNode("main/teaser"));
        assertSame(main.getNode("teaser"), preview.getNode("main/teaser"));
        assertEquals(2, preview.getNodes("ma* | sub").getSize());
        assertEquals(2, preview.getNodes(new String[] {"main", "sub"}).getSize());
        assertEquals(1, main.getNodes(new String[] {"tea*", "contact"}).getSize());
        int placeholders = 0;
        for (NodeIterator it = main.getNodes(); it.hasNext();) {
            Node child = it.nextNode();
            if ("uzh-module-versioning:components/placeholder".equals(PropertyUtil.getString(child, "mgnl:template"))) {
                assertEquals("form", PropertyUtil.getString(child, "parameter"));
                placeholders++;
            }
        }
        assertEquals(1, placeholders);
        // The standard template adds no footer; the publications template of the next test does.
        assertFalse(preview.hasNode("footer"));
    }

    @Test
    void previewRendersTheLivePageWhenSkippedOutsidePreviewOrUnselected() throws Exception {
        selectFirst("uzh-wcms-publications:pages/standard");
        // The live page comes back when skip is set, outside preview mode, and after reject clears
        // the selection.
        assertTrue(host.preview(true, false).hasNode("footer"));
        assertSame(host.page, host.preview(true, true));
        assertSame(host.page, host.preview(false, false));
        host.reject();
        assertSame(host.page, host.preview(true, false));
    }

    @Test
    void diffCheckboxShowsWithASelectionAndSendsTheScripts() throws Exception {
        openPage("t:pages/standard", "Title");
        assertFalse(host.diff.isVisible());
        host.export("v1");
        host.select(0);
        // The checkbox shows only once a version is selected; each toggle sends exactly one
        // script.
        assertTrue(host.diff.isVisible());
        assertEquals(List.of("versionPreview.showDiff();"), host.diff(true));
        assertEquals(List.of("versionPreview.hideDiff();"), host.diff(false));
        assertTrue(getClass().getResource("/VAADIN/js/htmldiff.js") != null && getClass().getResource("/VAADIN/js/uzh-module-versioning.js") != null);
    }

    @Test
    void acceptWritesTheVersionBackKeepsSubpagesAndMapsPublicationTemplates() throws Exception {
        // Maps teaser to teaser2; with the publications template, accept rewrites the teaser's
        // template and leaves the form's unchanged.
        FrontendModule.TemplateMapping mapping = new FrontendModule.TemplateMapping();
        mapping.setFrom("f:components/teaser");
        mapping.setTo("f:components/teaser2");
        host.frontendModule.getTemplateMappings().put("teaser", mapping);
        selectFirst("uzh-wcms-publications:pages/standard");
        host.preview(true, false);
        int refreshes = host.editor.getRefreshes();
        host.accept();

        Node page = host.page;
        assertEquals("Old", page.getProperty("title").getString());
        assertTrue(page.hasNode("sub"));
        assertEquals("f:components/teaser2", page.getNode("main/teaser").getProperty("mgnl:template").getString());
        assertEquals(2, page.getNode("main/teaser").getProperty("tags").getValues().length);
        assertEquals("f:components/form", page.getNode("main/contact").getProperty("mgnl:template").getString());
        // Accept clears the selection, drops the system copy, refreshes the editor and releases
        // the lock for the other user.
        assertNull(host.components.getComponent(PageHistory.class).getCurrentVersion(page.getIdentifier()));
        assertFalse(system().nodeExists("/" + page.getIdentifier()));
        assertTrue(host.editor.getRefreshes() > refreshes);
        host.user("other");
        host.select(1);
        assertEquals(List.of(), host.notifications());
    }

    @Test
    void acceptWithoutSelectionOrWithAnUnreadableVersionChangesNothing() throws Exception {
        openPage("t:pages/standard", "Live");
        host.export("v1");
        // Accept with nothing selected leaves the live page as it was.
        host.accept();
        assertEquals("Live", host.page.getProperty("title").getString());
        assertTrue(host.page.hasNode("main/contact"));

        host.select(0);
        // Moving the site repository away makes the selected version unreadable; accept then fails
        // with ActionExecutionException and the live page is untouched.
        assertTrue(git.resolve("site").toFile().renameTo(git.resolve("moved").toFile()));
        assertThrows(ActionExecutionException.class, host::accept);
        assertEquals("Live", host.page.getProperty("title").getString());
        assertTrue(host.page.hasNode("main/contact"));
    }

    @Test
    void rejectClearsTheSelectionAndKeepsTheLivePage() throws Exception {
        selectFirst("t:pages/standard");
        host.preview(true, false);
        // Reject keeps the live title New, clears the selection and its system copy, and hides the
        // diff checkbox.
        host.reject();

        assertEquals("New", host.page.getProperty("title").getString());
        assertNull(host.components.getComponent(PageHistory.class).getCurrentVersion(host.page.getIdentifier()));
        assertFalse(system().nodeExists("/" + host.page.getIdentifier()));
        assertFalse(host.diff.isVisible());
    }

    @Test
    void closingTheEditorDropsTheSelectionAndThePreviewCopy() throws Exception {
        selectFirst("t:pages/standard");
        host.preview(true, false);
        // Closing the editor drops the copy, and a later preview returns the live page.
        host.close();

        assertFalse(system().nodeExists("/" + host.page.getIdentifier()));
        assertSame(host.page, host.preview(true, false));
    }
}
