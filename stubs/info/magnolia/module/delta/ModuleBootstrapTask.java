package info.magnolia.module.delta;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.InstallContext;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Session;

/**
 * Stand-in for Magnolia CMS, which no registry serves: imports each bootstrap file of the module,
 * mgnl-bootstrap/&lt;module&gt;/&lt;workspace&gt;.&lt;path.to.node&gt;.xml in JCR system view, into that workspace.
 */
public class ModuleBootstrapTask implements Task {

    @Override
    public void execute(InstallContext installContext) throws Exception {
        URI folder = getClass().getClassLoader().getResource("mgnl-bootstrap/" + installContext.getModuleName()).toURI();
        if ("jar".equals(folder.getScheme())) {
            try {
                FileSystems.newFileSystem(folder, Collections.emptyMap());
            } catch (FileSystemAlreadyExistsException e) {
                // opened by an earlier install
            }
        }
        List<Path> files;
        try (Stream<Path> list = Files.list(Paths.get(folder))) {
            files = list.sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            String[] name = file.getFileName().toString().replaceAll("\\.xml$", "").split("\\.", 2);
            String path = "/" + name[1].replace('.', '/');
            String parentPath = path.substring(0, path.lastIndexOf('/'));
            Session session = MgnlContext.getJCRSession(name[0]);
            if (session.nodeExists(path)) {
                session.getNode(path).remove();
            }
            NodeUtil.createPath(session.getRootNode(), parentPath, "mgnl:contentNode");
            try (InputStream in = Files.newInputStream(file)) {
                session.importXML(parentPath.isEmpty() ? "/" : parentPath, in, ImportUUIDBehavior.IMPORT_UUID_COLLISION_REPLACE_EXISTING);
            }
            session.save();
        }
    }
}
