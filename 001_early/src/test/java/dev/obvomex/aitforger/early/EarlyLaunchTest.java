package dev.obvomex.aitforger.early;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cpw.mods.modlauncher.Launcher;
import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

import dev.amble.ait.Sample;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

class EarlyLaunchTest {
    static class Outside {
        @Environment(EnvType.CLIENT)
        void clientMethod() {
        }
    }

    /** A plugin registered for the tests only, to be ordered after the stripper. */
    public static class Other implements ILaunchPluginService {
        public String name() {
            return "other";
        }

        public EnumSet<Phase> handlesClass(Type classType, boolean isEmpty) {
            return EnumSet.noneOf(Phase.class);
        }

        public int processClassWithFlags(Phase phase, ClassNode classNode, Type classType, String reason) {
            return 0;
        }
    }

    public static class Mixin extends Other {
        public String name() {
            return "mixin";
        }
    }

    @TempDir
    Path temp;
    Path out;

    /** Launches with this part on the class path over the given classes; returns what it printed. */
    String launch(String dist, Class<?>... classes) throws Exception {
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
        return printed.toString();
    }

    /** The names of the launched class's methods and fields. */
    List<String> members(Class<?> type) throws Exception {
        ClassNode node = new ClassNode();
        new ClassReader(Files.readAllBytes(out.resolve(type.getName().replace('.', '/') + ".class"))).accept(node, 0);
        return Stream.concat(node.methods.stream().map(method -> method.name), node.fields.stream().map(field -> field.name)).toList();
    }

    @Test
    void serverLaunchStripsClientMembersWithTheStripperAfterMixin() throws Exception {
        assertTrue(launch("DEDICATED_SERVER", Sample.class).contains("Launch plugins: mixin, envstripper, other"));
        assertEquals(List.of("<init>", "serverMethod", "commonMethod"), members(Sample.class));
    }

    @Test
    void clientLaunchAndClassesElsewhereAreLeftWhole() throws Exception {
        launch("CLIENT", Sample.class);
        assertEquals(List.of("<init>", "clientMethod", "serverMethod", "commonMethod", "clientField"), members(Sample.class));
        launch("DEDICATED_SERVER", Outside.class);
        assertEquals(List.of("<init>", "clientMethod"), members(Outside.class));
    }
}
