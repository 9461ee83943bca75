// Android build step for plain Maven, run by gmavenplus at generate-sources.
// 1. Re-resolves the dependency graph as Android builds do: AAR edges (a POM whose packaging is aar),
//    highest version wins, versions in dependencyManagement and android.pinGroups win over both.
// 2. Unpacks each AAR under target/aars, runs Jetifier where classes still use android.support,
//    and hands classes.jar (+ libs/*.jar) to Kotlin, javac and surefire via setResolvedArtifacts.
// 3. Runs Debian's aapt over src/main/res, stubs/res and every AAR's res: R.java for the app and
//    each library package, and target/resources.ap_ with manifest and assets, for Robolectric.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.eclipse.aether.artifact.DefaultArtifact as AetherArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.util.version.GenericVersionScheme
import java.util.zip.ZipFile

def system = session.container.lookup(org.eclipse.aether.RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def scheme = new GenericVersionScheme()
def base = project.basedir
def target = new File(project.build.directory)

// ---- pins: dependencyManagement (exact module) and android.pinGroups (a whole group)
def pins = [:]
project.dependencyManagement?.dependencies?.each { pins["${it.groupId}:${it.artifactId}"] = it.version }
def groupPins = [:]
(project.properties['android.pinGroups'] ?: '').split(',').findAll { it.trim() }.each {
    def (g, v) = it.trim().split(':'); groupPins[g] = v
}
def pinned = { String ga -> pins[ga] ?: groupPins[ga.split(':')[0]] }

// ---- the graph: descriptors per module version, selection of versions, reachability
def excluded = [] as Set
def declaredAar = project.dependencies.findAll { it.type == 'aar' }.collect { "${it.groupId}:${it.artifactId}".toString() }
def roots = [compile: [], test: []]
project.dependencies.findAll { it.scope in ['compile', 'test', 'runtime'] }.each { d ->
    d.exclusions.findAll { it.groupId != '*' }.each { excluded << "${it.groupId}:${it.artifactId}".toString() }
    roots[d.scope == "test" ? "test" : "compile"] << [ga: "${d.groupId}:${d.artifactId}".toString(), v: d.version]
}
def descriptors = [:]   // "g:a:v" -> list of [ga, version]
def packaging = [:]     // "g:a:v" -> packaging from the POM
def describe = { String ga, String v ->
    def key = "$ga:$v"
    if (!descriptors.containsKey(key)) {
        def (g, a) = ga.split(':')
        def res = system.readArtifactDescriptor(repoSession,
                new ArtifactDescriptorRequest(new AetherArtifact(g, a, 'pom', v), repos, null))
        descriptors[key] = res.dependencies.findAll {
            !it.optional && !(it.scope in ['test', 'provided', 'system']) &&
                    !excluded.contains("${it.artifact.groupId}:${it.artifact.artifactId}".toString())
        }.collect { ["${it.artifact.groupId}:${it.artifact.artifactId}".toString(), it.artifact.baseVersion] }
        def pom = system.resolveArtifact(repoSession,
                new ArtifactRequest(new AetherArtifact(g, a, 'pom', v), repos, null)).artifact.file
        def m = (pom.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/)
        packaging[key] = m.find() ? m.group(1) : 'jar'
    }
    descriptors[key]
}
def newer = { String a, String b -> scheme.parseVersion(a).compareTo(scheme.parseVersion(b)) > 0 }
def cleanVersion = { String v -> v.replaceAll(/^\[([^,\]]+)\]$/, '$1') }

def selected = [:]      // ga -> version, for the whole build (test graph included)
def queue = new ArrayDeque()
(roots.compile + roots.test).each { queue << [it.ga, it.v] }
while (!queue.isEmpty()) {
    def (ga, v) = queue.poll()
    v = cleanVersion(v)
    def pin = pinned(ga)
    def want = pin ?: (selected[ga] == null || newer(v, selected[ga]) ? v : selected[ga])
    if (selected[ga] == want && descriptors.containsKey("$ga:$want")) continue
    selected[ga] = want
    describe(ga, want).each { queue << it }
}
// modules reachable from each set of roots through the selected versions, nearest first
def reach = { List start ->
    def seen = new LinkedHashSet()
    def q = new ArrayDeque(start.collect { it.ga })
    while (!q.isEmpty()) {
        def ga = q.poll()
        if (!seen.add(ga)) continue
        describe(ga, selected[ga]).each { q << it[0] }
    }
    seen
}
def compileSet = reach(roots.compile)
def testSet = reach(roots.test) - compileSet

// ---- fetch files; unpack AARs; jetify what still uses android.support
def aarDir = new File(target, 'aars')
aarDir.mkdirs()
def jetifier = null
def needsJetifier = { File jar ->
    def z = new ZipFile(jar)
    try {
        def defines = z.entries().any { it.name.startsWith('android/support/') }
        !defines && z.entries().findAll { it.name.endsWith('.class') }.any {
            new String(z.getInputStream(it).bytes, 'ISO-8859-1').contains('android/support/')
        }
    } finally { z.close() }
}
def jetify = { File input, File output ->
    if (jetifier == null) {
        def config = com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig()
        def companion = com.android.tools.build.jetifier.processor.Processor.getField('Companion').get(null)
        jetifier = companion.createProcessor3(
                config, false, false, true, false, true, null)
    }
    jetifier.transform2([new com.android.tools.build.jetifier.processor.FileMapping(input, output)] as Set, true, false)
    output
}
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def resolved = new LinkedHashSet(project.artifacts.findAll { it.scope in ['provided', 'system'] })
def resDirs = [], assetDirs = [], packages = [] as LinkedHashSet
def addJar = { String ga, String v, String scope, File jar, String classifier ->
    def (g, a) = ga.split(':')
    def art = new DefaultArtifact(g, a, v, scope, 'jar', classifier, handler)
    art.file = jar
    resolved << art
}
[[compileSet, 'compile'], [testSet, 'test']].each { set, scope ->
    set.each { String ga ->
        def v = selected[ga]
        def kind = packaging["$ga:$v"]
        if (kind == 'pom') return
        def (g, a) = ga.split(':')
        def ext = kind == 'aar' || ga in declaredAar ? 'aar' : 'jar'
        def file = system.resolveArtifact(repoSession,
                new ArtifactRequest(new AetherArtifact(g, a, ext, v), repos, null)).artifact.file
        if (ext == 'jar') {
            addJar(ga, v, scope, needsJetifier(file) ? jetify(file, new File(aarDir, "$g-$a-$v-jetified.jar")) : file, null)
            return
        }
        def dir = new File(aarDir, "$g-$a-$v")
        if (!new File(dir, 'AndroidManifest.xml').exists()) {
            def z = new ZipFile(file)
            def classes = z.getEntry('classes.jar')
            if (classes != null) {
                def tmp = File.createTempFile('classes', '.jar', target)
                tmp.bytes = z.getInputStream(classes).bytes
                if (needsJetifier(tmp)) file = jetify(file, new File(aarDir, "$g-$a-$v-jetified.aar"))
                tmp.delete()
            }
            z.close()
            def zip = new ZipFile(file)
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(e).bytes
            }
            zip.close()
            // aapt 1 reads an older resource syntax than newer AARs use
            if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse(groovy.io.FileType.FILES) { f ->
                if (!f.name.endsWith('.xml')) return
                def t = f.getText('UTF-8'), o = t
                if (f.parentFile.name.startsWith('values')) {
                    t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    t = t.replaceAll(/<attr\s[^>]*name="android:[^>]*>/) { it.replaceAll(/\s+format="[^"]*"/, '') }
                } else {
                    t = t.replace('"@id/', '"@+id/')
                }
                if (t != o) f.setText(t, 'UTF-8')
            }
        }
        def classesJar = new File(dir, 'classes.jar')
        if (classesJar.exists()) addJar(ga, v, scope, classesJar, null)
        new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each {
            addJar(ga, v, scope, it, it.name - '.jar')
        }
        if (scope == 'test') return
        def res = new File(dir, 'res')
        if (res.list()?.length) resDirs << res
        def assets = new File(dir, 'assets')
        if (assets.list()?.length) assetDirs << assets
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)
        if (pkg.find() && res.list()?.length) packages << pkg.group(1)
    }
}
project.resolvedArtifacts = resolved

// ---- aapt: R for every package, and the binary resources for Robolectric
def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def ap = new File(target, 'resources.ap_')
packages << 'com.vachel.editor'
packages.remove('com.zh.xmindeasy')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$base/src/main/AndroidManifest.xml", '-I', project.properties['android.frameworkRes'],
           '-J', rDir.path, '-F', ap.path, '-S', "$base/src/main/res", '-S', "$base/stubs/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', "$base/src/main/assets"]
assetDirs.each { cmd += ['-A', it.path] }
cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(new StringBuffer(), err)
if (proc.waitFor() != 0) {
    throw new IllegalStateException("aapt failed:\n" + err.readLines().findAll { !it.contains('iCCP') }.join('\n'))
}
// aapt writes javadoc for every styleable; it only slows javac down
rDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    f.text = f.text.replaceAll(/(?s)\/\*\*.*?\*\//, '')
}
project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot("$base/stubs/java")

def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=${ap.path}
android_merged_assets=$base/src/main/assets
android_custom_package=com.zh.xmindeasy
"""
log.info("android: ${compileSet.size()} compile and ${testSet.size()} test modules, ${packages.size()} R packages")
