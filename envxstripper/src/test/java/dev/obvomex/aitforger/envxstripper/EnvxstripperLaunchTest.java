package dev.obvomex.aitforger.envxstripper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cpw.mods.modlauncher.TestLaunch;

import dev.amble.ait.Sample;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvxstripperLaunchTest {
    @TempDir
    Path temp;

    @Test
    void clientLaunchStripsServerMembers() throws Exception {
        assertEquals(List.of("<init>", "clientMethod", "commonMethod", "clientField"),
                new TestLaunch(temp, "CLIENT", Sample.class).members(Sample.class));
    }

    @Test
    void serverLaunchStripsClientMembersOnlyUnderTheModsPackage() throws Exception {
        TestLaunch launch = new TestLaunch(temp, "DEDICATED_SERVER", Sample.class, TestLaunch.Outside.class);
        assertEquals(List.of("<init>", "serverMethod", "commonMethod"), launch.members(Sample.class));
        // Outside is not under dev/amble/ait, so its client-tagged method survives the server
        // launch.
        assertEquals(List.of("<init>", "clientMethod"), launch.members(TestLaunch.Outside.class));
    }

    @Test
    void launchConstructsTheModNamedInModsToml() throws Exception {
        // No classes are given here, so the printed line can only come from the launcher's
        // mods.toml scan, which constructs the @Mod class whose id is listed.
        assertTrue(new TestLaunch(temp, "CLIENT").printed.contains("Loaded mod envxstripper"));
    }
}
