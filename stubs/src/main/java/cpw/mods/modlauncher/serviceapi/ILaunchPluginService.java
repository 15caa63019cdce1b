// Stand-in for modlauncher's launch plugin API (not part of the mod): the members the project calls.
package cpw.mods.modlauncher.serviceapi;

import java.util.EnumSet;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

public interface ILaunchPluginService {
    enum Phase { BEFORE, AFTER }

    /** What processClassWithFlags answers: leave the class as it came, or write it anew. */
    interface ComputeFlags {
        int NO_REWRITE = 0;
        int SIMPLE_REWRITE = 0x100;
    }

    String name();

    /** The phases in which this plugin wants the class offered to it; none turns it down. */
    EnumSet<Phase> handlesClass(Type classType, boolean isEmpty);

    /** Changes the class in place; a result other than NO_REWRITE asks for the class to be written anew. */
    int processClassWithFlags(Phase phase, ClassNode classNode, Type classType, String reason);

    /** Whatever the plugin offers the launcher; a Consumer is handed the running side. */
    default Object getExtension() {
        return null;
    }
}
