/*
 * Rewrites each Maven project's dependency list right after the projects are read, so the rest of
 * the build sees a flat classpath that is already resolved. afterProjectsRead hands each project
 * to rewrite. rewrite picks versions twice through chooseVersions, once from the non-test roots
 * and once from all roots, then resolves each chosen module. It unpacks AAR files through unpack
 * and cleanResources and builds the replacement entries with dependency. Descriptor and variant
 * lookups are memoized in instance maps shared by every project of the session, and a .done marker
 * lets later builds reuse unpacked folders.
 */
package org.jaltania.build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.maven.AbstractMavenLifecycleParticipant;
import org.apache.maven.MavenExecutionException;
import org.apache.maven.RepositoryUtils;
import org.apache.maven.artifact.versioning.ComparableVersion;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.model.Exclusion;
import org.apache.maven.project.MavenProject;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.ArtifactTypeRegistry;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.collection.CollectRequest;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.graph.DependencyNode;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactDescriptorRequest;
import org.eclipse.aether.resolution.ArtifactDescriptorResult;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.util.graph.selector.AndDependencySelector;
import org.eclipse.aether.util.graph.selector.ExclusionDependencySelector;
import org.eclipse.aether.util.graph.selector.OptionalDependencySelector;
import org.eclipse.aether.util.graph.selector.ScopeDependencySelector;

/**
 * Maven core extension that lets plain Maven build against Android libraries (AARs).
 *
 * Before the build it walks the project's dependency graph the way Gradle does (the highest
 * version of a module wins, jar and aar references to one module count once, the androidx poms'
 * dependencyManagement constraints are applied until nothing changes, and a Kotlin multiplatform
 * root brings its -android variant), unpacks each AAR outside target/, and replaces the project's
 * dependencies with that flat list: AAR classes.jar and libs/*.jar as system scope, plain jars with
 * their own scope, none of them transitive. Modules reached only from test dependencies stay
 * test-scoped. The properties aar.resdirs and aar.packages (colon separated) tell the aapt step
 * which resource folders and R packages the AARs bring.
 */
public class AarLifecycleParticipant extends AbstractMavenLifecycleParticipant {
    /**
     * Takes the first packaging element found anywhere in the raw pom text; packaging() falls back
     * to jar when there is no match.
     */
    private static final Pattern PACKAGING = Pattern.compile("<packaging>\\s*([^<\\s]+)\\s*</packaging>");
    /**
     * Finds the first package attribute in an unpacked AndroidManifest.xml, which is used as that
     * AAR's R package.
     */
    private static final Pattern MANIFEST_PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Matches a trailing API-level qualifier on a resource folder name: values-v31 yields 31,
     * values-night-v29 yields 29, and drawable-hdpi has no match.
     */
    private static final Pattern QUALIFIED_API = Pattern.compile("-v(\\d+)$");

    /**
     * Used for every graph collection, descriptor read and artifact resolution below.
     */
    private RepositorySystem repositorySystem;

    /**
     * Memoizes descriptor reads by group:artifact:version, storing failures as null, for the life
     * of this participant, so both version passes and every project share them.
     */
    private final Map<String, ArtifactDescriptorResult> descriptors = new HashMap<>();

    /**
     * Memoizes, by group:artifact:version, whether a -android variant's pom resolves.
     */
    private final Map<String, Boolean> variants = new HashMap<>();

    @Override
    public void afterProjectsRead(MavenSession session) throws MavenExecutionException {
        // Projects are rewritten one at a time; the first failure is wrapped and stops the build,
        // so later projects are not rewritten.
        for (MavenProject project : session.getProjects()) {
            try {
                rewrite(session, project);
            } catch (Exception e) {
                throw new MavenExecutionException("aar extension: " + e.getMessage(), e);
            }
        }
    }

    private void rewrite(MavenSession session, MavenProject project) throws Exception {
        // Copies the session's repository settings so that the transformer and selector changes
        // below stay local to this extension.
        DefaultRepositorySystemSession rs = new DefaultRepositorySystemSession(session.getRepositorySession());
        // Every version seen stays in the graph; the highest one is chosen below.
        rs.setDependencyGraphTransformer(null);
        // Drops transitive test, provided and optional dependencies and honors declared
        // exclusions, while direct dependencies are collected whatever their scope.
        rs.setDependencySelector(new AndDependencySelector(new ScopeDependencySelector("test", "provided"),
                new OptionalDependencySelector(), new ExclusionDependencySelector()));
        List<RemoteRepository> repos = project.getRemoteProjectRepositories();
        ArtifactTypeRegistry types = rs.getArtifactTypeRegistry();

        List<Dependency> managed = new ArrayList<>();
        if (project.getDependencyManagement() != null) {
            for (org.apache.maven.model.Dependency d : project.getDependencyManagement().getDependencies()) {
                managed.add(RepositoryUtils.toDependency(d, types));
            }
        }
        // The project's own dependencyManagement versions act as pins: they go into every
        // collection as managed versions, and chooseVersions never raises a module listed here.
        Map<String, String> pinned = new HashMap<>();
        for (Dependency d : managed) {
            pinned.put(key(d.getArtifact()), d.getArtifact().getVersion());
        }

        // Direct test dependencies join only allRoots, so a module reached only through them
        // appears in all but not in main.
        List<Dependency> mainRoots = new ArrayList<>();
        List<Dependency> allRoots = new ArrayList<>();
        Map<String, String> rootScopes = new HashMap<>();
        for (org.apache.maven.model.Dependency d : project.getDependencies()) {
            Dependency dep = RepositoryUtils.toDependency(d, types);
            allRoots.add(dep);
            // Keeps each direct dependency's declared scope for its flat entry; modules reached
            // only transitively default to compile below.
            rootScopes.put(key(dep.getArtifact()), d.getScope());
            if (!"test".equals(d.getScope())) {
                mainRoots.add(dep);
            }
        }

        // The main pass fixes the version and scope of everything on the main classpath, and the
        // all pass adds the modules that only the test roots bring.
        Map<String, String> main = chooseVersions(rs, repos, mainRoots, managed, pinned);
        Map<String, String> all = chooseVersions(rs, repos, allRoots, managed, pinned);

        // Unpacked AARs go beside the local repository, so /r/repository gives /r/aar-unpacked.
        // Each sits under its own group/artifact/version folder, so one unpack serves every
        // project and every later build.
        Path unpackRoot = Path.of(session.getLocalRepository().getBasedir(), "..", "aar-unpacked").normalize();
        List<org.apache.maven.model.Dependency> flat = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Map.Entry<String, String> e : all.entrySet()) {
            String ga = e.getKey();
            boolean inMain = main.containsKey(ga);
            // A module on the main classpath keeps its main version even when the all pass picked
            // a higher one, so tests see the main code's versions. Test-only modules take their
            // version from the all pass and get test scope.
            String version = inMain ? main.get(ga) : e.getValue();
            String scope = inMain ? rootScopes.getOrDefault(ga, "compile") : "test";
            String[] parts = ga.split(":");
            String packaging = packaging(rs, repos, parts[0], parts[1], version);
            // Modules with pom packaging carry no classes and get no entry.
            if ("pom".equals(packaging)) {
                continue;
            }
            // With aar packaging the aar is tried first. Otherwise, or when the aar does not
            // resolve, a plain jar is tried, and failing that an aar once more.
            File file = "aar".equals(packaging) ? resolve(rs, repos, parts[0], parts[1], "aar", version) : null;
            if (file == null) {
                File jar = resolve(rs, repos, parts[0], parts[1], "jar", version);
                // A jar that resolves becomes an ordinary entry without systemPath, so Maven
                // fetches it from the repository itself.
                if (jar != null) {
                    flat.add(dependency(parts[0], parts[1], version, scope, null));
                    continue;
                }
                file = resolve(rs, repos, parts[0], parts[1], "aar", version);
            }
            // A module with neither file is dropped without an error.
            if (file == null) {
                continue;
            }
            Path dir = unpack(file.toPath(), unpackRoot.resolve(parts[0]).resolve(parts[1]).resolve(version));
            // classes.jar exists in every unpacked folder because unpack writes an empty one when
            // the archive has none.
            flat.add(dependency(parts[0], parts[1], version, "system", dir.resolve("classes.jar")));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> jars = Files.list(libs)) {
                    // Each bundled jar gets an artifactId built from the AAR's: libs/extra.jar
                    // inside g:lib:1.0 becomes g:lib-extra:1.0. Sorting keeps the order stable
                    // between builds.
                    for (Path lib : (Iterable<Path>) jars.sorted()::iterator) {
                        String name = lib.getFileName().toString().replace(".jar", "");
                        flat.add(dependency(parts[0], parts[1] + "-" + name, version, "system", lib));
                    }
                }
            }
            Path rTxt = dir.resolve("R.txt");
            // Resources are passed on only for main modules with a res folder and a non-empty
            // R.txt. unpack writes an empty R.txt when the AAR has none, so such AARs add nothing.
            // An AAR whose manifest has no package attribute still adds its resource folder, but
            // no package.
            if (inMain && Files.isDirectory(dir.resolve("res-clean")) && Files.size(rTxt) > 0) {
                resDirs.add(dir.resolve("res-clean").toString());
                Matcher m = MANIFEST_PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }
        // Replaces the model's dependency list wholesale; when the lists are empty, both
        // properties become empty strings.
        project.getModel().setDependencies(flat);
        project.getProperties().setProperty("aar.resdirs", String.join(":", resDirs));
        project.getProperties().setProperty("aar.packages", String.join(":", packages));
    }

    /** Collects the graph again until no constraint or -android variant raises a version. */
    private Map<String, String> chooseVersions(RepositorySystemSession rs, List<RemoteRepository> repos,
            List<Dependency> roots, List<Dependency> managed, Map<String, String> pinned) throws Exception {
        // Holds modules raised by a constraint or added as a variant, each at the highest version
        // asked for; they are fed back as direct compile roots in the next round.
        Map<String, String> extra = new LinkedHashMap<>();
        Map<String, String> chosen = new TreeMap<>();
        // At most ten rounds run; if versions still change after the tenth, the last collected
        // choice is returned as it stands.
        for (int round = 0; round < 10; round++) {
            List<Dependency> request = new ArrayList<>(roots);
            for (Map.Entry<String, String> e : extra.entrySet()) {
                String[] parts = e.getKey().split(":");
                request.add(new Dependency(new DefaultArtifact(parts[0], parts[1], "jar", e.getValue()), "compile"));
            }
            CollectRequest collect = new CollectRequest(request, managed, repos);
            DependencyNode root = repositorySystem.collectDependencies(rs, collect).getRoot();
            // Rebuilt from scratch each round, so versions that only the previous graph reached do
            // not linger.
            chosen = new TreeMap<>();
            walk(root, chosen, Collections.newSetFromMap(new IdentityHashMap<>()));

            boolean changed = false;
            for (Map.Entry<String, String> e : new ArrayList<>(chosen.entrySet())) {
                String[] parts = e.getKey().split(":");
                // For an androidx module without the -android suffix, the variant at the same
                // version is added when its pom resolves and the graph does not already hold it.
                // For example, androidx.x:core 1.2.0 brings androidx.x:core-android 1.2.0 if that
                // exists.
                if (parts[0].startsWith("androidx.") && !parts[1].endsWith("-android")) {
                    String variant = parts[0] + ":" + parts[1] + "-android";
                    if (!chosen.containsKey(variant) && exists(rs, repos, variant + ":" + e.getValue())) {
                        changed |= raise(extra, variant, e.getValue());
                    }
                }
                ArtifactDescriptorResult d = descriptor(rs, repos, e.getKey() + ":" + e.getValue());
                if (d == null || !parts[0].startsWith("androidx.")) {
                    continue;
                }
                // Only androidx poms contribute constraints, and they raise only modules already
                // in the graph and not pinned by the project. For example, lifecycle at 2.6.1 with
                // a constraint of 2.8.0 puts 2.8.0 into extra, and the next round's graph holds
                // both, so 2.8.0 wins.
                for (Dependency c : d.getManagedDependencies()) {
                    String ga = key(c.getArtifact());
                    String current = chosen.get(ga);
                    if (current != null && !pinned.containsKey(ga) && newer(c.getArtifact().getVersion(), current)) {
                        changed |= raise(extra, ga, c.getArtifact().getVersion());
                    }
                }
            }
            // With no change, extra already holds every raise and chosen is final.
            if (!changed) {
                break;
            }
        }
        return chosen;
    }

    /**
     * Keeps one version per module in extra and only ever raises it. Asking for 1.1.0 after 1.2.0
     * returns false, so equal or lower requests do not force another round.
     */
    private static boolean raise(Map<String, String> extra, String ga, String version) {
        String old = extra.get(ga);
        if (old != null && !newer(version, old)) {
            return false;
        }
        extra.put(ga, version);
        return true;
    }

    /**
     * Depth-first over the collected graph. Without a graph transformer, one module can appear at
     * several versions, and merge keeps the highest in Maven order: 1.10.0 beats 1.9.0, and 1.0.0
     * beats 1.0.0-alpha01.
     */
    private static void walk(DependencyNode node, Map<String, String> chosen, Set<DependencyNode> seen) {
        // The seen set compares by identity, so each node object is visited once even when several
        // paths reach it.
        if (!seen.add(node)) {
            return;
        }
        Artifact a = node.getArtifact();
        // Nodes without an artifact or a version contribute nothing.
        if (a != null && a.getVersion() != null && !a.getVersion().isEmpty()) {
            chosen.merge(key(a), a.getVersion(), (x, y) -> newer(y, x) ? y : x);
        }
        for (DependencyNode child : node.getChildren()) {
            walk(child, chosen, seen);
        }
    }

    private ArtifactDescriptorResult descriptor(RepositorySystemSession rs, List<RemoteRepository> repos, String gav) {
        // containsKey rather than a null check, so a cached failure is not looked up again.
        if (descriptors.containsKey(gav)) {
            return descriptors.get(gav);
        }
        ArtifactDescriptorResult result;
        try {
            String[] parts = gav.split(":");
            result = repositorySystem.readArtifactDescriptor(rs,
                    new ArtifactDescriptorRequest(new DefaultArtifact(parts[0], parts[1], "pom", parts[2]), repos, null));
            // A descriptor read that reports errors is treated the same as one that threw.
            if (!result.getExceptions().isEmpty()) {
                result = null;
            }
        } catch (Exception e) {
            result = null;
        }
        descriptors.put(gav, result);
        return result;
    }

    private boolean exists(RepositorySystemSession rs, List<RemoteRepository> repos, String gav) {
        String[] parts = gav.split(":");
        // A variant counts as existing when its pom resolves; the answer is cached per coordinate.
        return variants.computeIfAbsent(gav, k -> resolve(rs, repos, parts[0], parts[1], "pom", parts[2]) != null);
    }

    private String packaging(RepositorySystemSession rs, List<RemoteRepository> repos, String g, String a, String v)
            throws IOException {
        File pom = resolve(rs, repos, g, a, "pom", v);
        // No pom, or a pom without a packaging element, means jar, Maven's default packaging.
        if (pom == null) {
            return "jar";
        }
        Matcher m = PACKAGING.matcher(Files.readString(pom.toPath(), StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : "jar";
    }

    private File resolve(RepositorySystemSession rs, List<RemoteRepository> repos, String g, String a, String ext, String v) {
        try {
            // Any exception gives null, which callers read as meaning the file is not available.
            return repositorySystem.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null))
                    .getArtifact().getFile();
        } catch (Exception e) {
            return null;
        }
    }

    private static org.apache.maven.model.Dependency dependency(String g, String a, String v, String scope, Path systemPath) {
        org.apache.maven.model.Dependency d = new org.apache.maven.model.Dependency();
        d.setGroupId(g);
        d.setArtifactId(a);
        d.setVersion(v);
        d.setScope(scope);
        // Only system-scoped entries carry a file path.
        if (systemPath != null) {
            d.setSystemPath(systemPath.toString());
        }
        // A *:* exclusion makes the entry non-transitive, since the flat list already holds every
        // module that is needed.
        Exclusion all = new Exclusion();
        all.setGroupId("*");
        all.setArtifactId("*");
        d.addExclusion(all);
        return d;
    }

    /** Unpacks an AAR once, and writes res-clean: its resources in the form aapt v1 reads. */
    private static Path unpack(Path aar, Path dir) throws IOException {
        // The .done marker is written last, so an interrupted unpack runs again in full on the
        // next build.
        if (Files.exists(dir.resolve(".done"))) {
            return dir;
        }
        Files.createDirectories(dir);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path target = dir.resolve(entry.getName()).normalize();
                // Entries whose normalized path falls outside dir are skipped, as are directory
                // entries; parent folders are created from the file entries instead.
                if (!target.startsWith(dir) || entry.isDirectory()) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Placeholders keep the later steps uniform: every unpacked AAR has a classes.jar to put
        // on the classpath and an R.txt whose size can be checked.
        if (!Files.exists(dir.resolve("classes.jar"))) {
            writeEmptyJar(dir.resolve("classes.jar"));
        }
        if (!Files.exists(dir.resolve("R.txt"))) {
            Files.writeString(dir.resolve("R.txt"), "");
        }
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) {
            cleanResources(res, dir.resolve("res-clean"));
        }
        Files.writeString(dir.resolve(".done"), "");
        return dir;
    }

    private static void cleanResources(Path res, Path clean) throws IOException {
        try (Stream<Path> folders = Files.list(res)) {
            for (Path folder : (Iterable<Path>) folders::iterator) {
                Matcher api = QUALIFIED_API.matcher(folder.getFileName().toString());
                // Folders qualified above API 29 are left out entirely, so values-v31 and
                // drawable-v30 are skipped, while values-v29 and unqualified folders are copied.
                if (api.find() && Integer.parseInt(api.group(1)) > 29) {
                    continue;
                }
                Path out = clean.resolve(folder.getFileName().toString());
                Files.createDirectories(out);
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path target = out.resolve(file.getFileName().toString());
                        // Non-XML files, such as images, are copied unchanged.
                        if (!file.toString().endsWith(".xml")) {
                            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                            continue;
                        }
                        // Removes declarations and uses of android:lStar, and rewrites each
                        // self-closing id element as an item element of type id with the same
                        // name.
                        String xml = Files.readString(file, StandardCharsets.UTF_8)
                                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                                .replaceAll("\\s*android:lStar=\"[^\"]*\"", "")
                                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        Files.writeString(target, xml, StandardCharsets.UTF_8);
                    }
                }
            }
        }
    }

    private static void writeEmptyJar(Path jar) throws IOException {
        try (InputStream ignored = InputStream.nullInputStream();
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(jar))) {
            // Gives the archive a single directory entry and no classes.
            out.putNextEntry(new ZipEntry("META-INF/"));
            out.closeEntry();
        }
    }

    /**
     * Modules are identified by group and artifact only, so jar and aar references to one module
     * share a key.
     */
    private static String key(Artifact a) {
        return a.getGroupId() + ":" + a.getArtifactId();
    }

    /**
     * Uses Maven version order rather than string order: newer of 1.10 against 1.9 is true.
     */
    private static boolean newer(String candidate, String current) {
        return new ComparableVersion(candidate).compareTo(new ComparableVersion(current)) > 0;
    }
}
