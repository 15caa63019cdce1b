// Test helper for both parts (not part of the mod): one launch of the stand-in host over the given classes.
package cpw.mods.modlauncher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public class TestLaunch {
    /** A class outside dev/amble/ait that carries a CLIENT-tagged member. */
    public static class Outside {
        @Environment(EnvType.CLIENT)
        void clientMethod() {
        }
    }

    /** What the launch printed. */
    public final String printed;
    private final Path out;

    /** Launches on the side named, with the part under test on the class path, over the given classes. */
    public TestLaunch(Path temp, String dist, Class<?>... classes) throws Exception {
        Path in = Files.createTempDirectory(temp, "in");
        out = Files.createTempDirectory(temp, "out");
        for (Class<?> type : classes) {
            String name = type.getName().replace('.', '/') + ".class";
            Files.createDirectories(in.resolve(name).getParent());
            try (InputStream bytes = type.getClassLoader().getResourceAsStream(name)) {
                Files.copy(bytes, in.resolve(name));
            }
        }
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Launcher.main(dist, in.toString(), out.toString());
        } finally {
            System.setOut(console);
        }
        this.printed = printed.toString();
    }

    /** The names of the launched class's methods and fields. */
    public List<String> members(Class<?> type) throws Exception {
        ClassNode node = new ClassNode();
        new ClassReader(Files.readAllBytes(out.resolve(type.getName().replace('.', '/') + ".class"))).accept(node, 0);
        return Stream.concat(node.methods.stream().map(method -> method.name), node.fields.stream().map(field -> field.name)).toList();
    }
}
