package dev.obvomex.aitforger.early;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cpw.mods.modlauncher.TestLaunch;
import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

import dev.amble.ait.Sample;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

class EarlyLaunchTest {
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

    @Test
    void serverLaunchStripsClientMembersWithTheStripperAfterMixin() throws Exception {
        TestLaunch launch = new TestLaunch(temp, "DEDICATED_SERVER", Sample.class);
        // The launcher prints the plugin names in its map's key order, so this pins the stripper,
        // named envstripper, between mixin and other.
        assertTrue(launch.printed.contains("Launch plugins: mixin, envstripper, other"));
        assertEquals(List.of("<init>", "serverMethod", "commonMethod"), launch.members(Sample.class));
    }

    @Test
    void clientLaunchAndClassesElsewhereAreLeftWhole() throws Exception {
        assertEquals(List.of("<init>", "clientMethod", "serverMethod", "commonMethod", "clientField"),
                new TestLaunch(temp, "CLIENT", Sample.class).members(Sample.class));
        // Outside lies in cpw/mods/modlauncher rather than dev/amble/ait, so even a server launch
        // leaves its client-tagged method in place.
        assertEquals(List.of("<init>", "clientMethod"),
                new TestLaunch(temp, "DEDICATED_SERVER", TestLaunch.Outside.class).members(TestLaunch.Outside.class));
    }
}
