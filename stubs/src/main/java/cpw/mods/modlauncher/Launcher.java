// Stand-in for modlauncher's Launcher and FML's mod loading (not part of the mod): the host's part of a
// launch, run over a folder of .class files instead of the game.
package cpw.mods.modlauncher;

import cpw.mods.modlauncher.api.IEnvironment;
import cpw.mods.modlauncher.api.ITransformationService;
import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

public class Launcher {
    public static Launcher INSTANCE;

    private final LaunchPluginHandler launchPlugins = new LaunchPluginHandler();

    /** Args: CLIENT or DEDICATED_SERVER, a folder of .class files, the folder the classes are written to. */
    @SuppressWarnings("unchecked")
    public static void main(String... args) throws Exception {
        INSTANCE = new Launcher();
        FMLEnvironment.dist = Dist.valueOf(args[0]);

        IEnvironment environment = new IEnvironment() {};
        List<ITransformationService> services = ServiceLoader.load(ITransformationService.class).stream()
                .map(ServiceLoader.Provider::get).toList();
        for (ITransformationService service : services) {
            Set<String> others = services.stream().filter(other -> other != service)
                    .map(ITransformationService::name).collect(Collectors.toSet());
            service.onLoad(environment, others);
            service.initialize(environment);
        }

        Map<String, ILaunchPluginService> plugins = INSTANCE.launchPlugins.plugins();
        System.out.println("Launch plugins: " + String.join(", ", plugins.keySet()));
        for (ILaunchPluginService plugin : plugins.values()) {
            if (plugin != null && plugin.getExtension() instanceof Consumer<?> consumer)
                ((Consumer<Dist>) consumer).accept(FMLEnvironment.dist);
        }

        // Unlike modlauncher, which transforms each class as the game loads it, this stub passes
        // every .class file in the input folder through each plugin once and writes the result to
        // the output folder.
        Path out = Path.of(args[2]);
        for (Path file : classFiles(Path.of(args[1]))) {
            byte[] bytes = Files.readAllBytes(file);
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, 0);
            Type type = Type.getObjectType(node.name);
            int flags = 0;
            for (ILaunchPluginService plugin : plugins.values()) {
                if (plugin == null) continue;
                for (ILaunchPluginService.Phase phase : plugin.handlesClass(type, bytes.length == 0))
                    flags |= plugin.processClassWithFlags(phase, node, type, "classloading");
            }
            if (flags != 0) {
                ClassWriter writer = new ClassWriter(0);
                node.accept(writer);
                bytes = writer.toByteArray();
            }
            Path target = out.resolve(node.name + ".class");
            Files.createDirectories(target.getParent());
            Files.write(target, bytes);
        }

        // Unlike FML, which finds mods through its own locators, this stub constructs any @Mod
        // class found under the folder that holds a META-INF/mods.toml listing its id.
        loadMods();
    }

    /** Constructs, for each modId of each META-INF/mods.toml, the class beside it annotated @Mod with that id. */
    private static void loadMods() throws Exception {
        ClassLoader loader = Launcher.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Set<String> modIds;
            try (var in = url.openStream()) {
                Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes()));
                modIds = matcher.results().map(result -> result.group(1)).collect(Collectors.toSet());
            }
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                }
            }
            Path root = Path.of(uri).getParent().getParent();
            for (Path file : classFiles(root)) {
                String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && modIds.contains(mod.value())) {
                    type.getConstructor().newInstance();
                    System.out.println("Loaded mod " + mod.value());
                }
            }
        }
    }

    private static List<Path> classFiles(Path folder) throws Exception {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(file -> file.toString().endsWith(".class")).toList();
        }
    }
}
