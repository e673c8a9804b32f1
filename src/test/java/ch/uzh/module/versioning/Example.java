/*
 * Plays an editor session against a fresh author Host. Each input line is split into an action
 * word and the rest as its argument, dispatched to a Host method, and its result is printed as
 * YAML, numbered captions or sent scripts. The git location goes into the module's config before
 * any action, since the module's class reads it from there. Failures are printed and do not stop
 * the loop, and after every line the notifications queued so far are printed and cleared.
 */
package ch.uzh.module.versioning;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * The start: an author instance with the module installed, its git location the first argument,
 * driven by an editor's actions read from standard input, one a line. Prints what the editor sees.
 */
public class Example {

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        Host host = new Host(true);
        host.setGitLocation(args[0]);
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Yaml yaml = new Yaml(options);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            // Limit 2 keeps spaces in the argument: "export first draft" gives action "export" and
            // argument "first draft"; a blank line gives the empty action, which does nothing.
            String[] words = line.trim().split(" ", 2);
            String argument = words.length > 1 ? words[1] : "";
            System.out.println("> " + line);
            try {
                switch (words[0]) {
                case "open":
                    host.open(argument);
                    break;
                case "edit":
                    // The argument is a YAML file path whose mapping, shaped like nestedMap
                    // output, replaces the page's own content.
                    host.edit((Map<String, Object>) yaml.load(new FileReader(argument)));
                    break;
                case "export":
                    host.export(argument);
                    break;
                case "remove":
                    host.remove();
                    break;
                case "versions":
                    List<String> captions = host.captions();
                    for (int i = 0; i < captions.size(); i++) {
                        System.out.println((i + 1) + ". " + captions.get(i));
                    }
                    break;
                case "select":
                    // Captions are numbered from 1, so "select 1" picks index 0, the newest
                    // version; a non-number throws and is reported below.
                    host.select(Integer.parseInt(argument) - 1);
                    break;
                case "preview":
                    // "preview skip" renders the live page; any other argument previews the
                    // selected version.
                    Node node = host.preview(true, argument.equals("skip"));
                    System.out.print(yaml.dump(HelperUtils.nestedMap(node)));
                    break;
                case "diff":
                    host.diff(argument.equals("on")).forEach(script -> System.out.println("script: " + script));
                    break;
                case "accept":
                    host.accept();
                    break;
                case "reject":
                    host.reject();
                    break;
                case "close":
                    host.close();
                    break;
                case "show":
                    System.out.print(yaml.dump(HelperUtils.nestedMap(host.page)));
                    break;
                case "user":
                    host.user(argument);
                    break;
                case "":
                    break;
                default:
                    System.out.println("unknown action: " + line);
                }
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
            host.notifications().forEach(notification -> System.out.println("notification: " + notification));
        }
        System.exit(0);
    }
}
