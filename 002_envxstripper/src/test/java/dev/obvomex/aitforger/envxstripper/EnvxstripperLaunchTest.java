package dev.obvomex.aitforger.envxstripper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cpw.mods.modlauncher.Launcher;

import dev.amble.ait.Sample;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

class EnvxstripperLaunchTest {
    static class Outside {
        @Environment(EnvType.CLIENT)
        void clientMethod() {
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
    void clientLaunchStripsServerMembers() throws Exception {
        launch("CLIENT", Sample.class);
        assertEquals(List.of("<init>", "clientMethod", "commonMethod", "clientField"), members(Sample.class));
    }

    @Test
    void serverLaunchStripsClientMembersOnlyUnderTheModsPackage() throws Exception {
        launch("DEDICATED_SERVER", Sample.class, Outside.class);
        assertEquals(List.of("<init>", "serverMethod", "commonMethod"), members(Sample.class));
        assertEquals(List.of("<init>", "clientMethod"), members(Outside.class));
    }

    @Test
    void launchConstructsTheModNamedInModsToml() throws Exception {
        assertTrue(launch("CLIENT").contains("Loaded mod envxstripper"));
    }
}
