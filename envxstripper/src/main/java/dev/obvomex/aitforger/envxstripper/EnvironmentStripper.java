/*
 * Removes methods and fields whose Fabric Environment annotation names a side other than the
 * running one, in classes whose internal name starts with dev/amble/ait/. The launcher hands over
 * the running side through getExtension, which stores it in the static DIST that every instance
 * shares. processClassWithFlags then filters each class's methods and fields through iterMethods
 * and iterFields, which drop mismatched members and record that a change happened. It asks for a
 * rewrite only when something was removed, and handlesClass opts into the AFTER phase for every
 * class that has bytes.
 */
package dev.obvomex.aitforger.envxstripper;

import com.mojang.logging.LogUtils;

import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraftforge.api.distmarker.Dist;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class EnvironmentStripper implements ILaunchPluginService {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Marker ENVXFORM = MarkerFactory.getMarker("ENVXFORM");

    /**
     * Stays null until the getExtension consumer runs; while null, every Environment-annotated
     * member compares unequal and is removed.
     */
    private static Dist DIST;

    /**
     * Only invisibleAnnotations are searched, so this matches only when the annotation is kept in
     * the class file but not visible at runtime.
     */
    private static final String ENVIRONMENT = "Lnet/fabricmc/api/Environment;";
    private static final EnumSet<Phase> YAY = EnumSet.of(Phase.AFTER);
    private static final EnumSet<Phase> NAY = EnumSet.noneOf(Phase.class);

    @Override
    public String name() {
        return "envstripper";
    }

    public int processClassWithFlags(final Phase phase, final ClassNode classNode, final Type classType, final String reason) {
        // Only classes under this package prefix are touched; all others are left as they are.
        if (!classNode.name.startsWith("dev/amble/ait/")) return ComputeFlags.NO_REWRITE;

        // Lambdas need an effectively final holder, so the flag is mutated inside the removeIf
        // predicates.
        AtomicBoolean changes = new AtomicBoolean();

        System.out.println(classNode.name);

        // The helper returning true both drops the member and sets changes.
        classNode.methods.removeIf(method -> iterMethods(method.invisibleAnnotations, classNode, method, changes));
        classNode.fields.removeIf(field -> iterFields(field.invisibleAnnotations, classNode, field, changes));

        // With no removals the class bytes are left untouched.
        return changes.get() ? ComputeFlags.SIMPLE_REWRITE : ComputeFlags.NO_REWRITE;
    }

    /**
     * Returns true at the first Environment annotation whose side differs from DIST. A field whose
     * invisible annotation list is null is always kept.
     */
    private boolean iterFields(List<AnnotationNode> nodes, ClassNode classNode, FieldNode field, AtomicBoolean changes) {
        if (nodes == null)
            return false;

        for (AnnotationNode annotation : nodes) {
            if (!annotation.desc.equals(ENVIRONMENT)) continue;

            Dist targetEnv = getDist(annotation);

            if (targetEnv != DIST) {
                changes.compareAndSet(false, true);

                LOGGER.warn(ENVXFORM, "Removing field '{}' from {}", field.name, classNode.name);
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule as iterFields, applied to methods.
     */
    private boolean iterMethods(List<AnnotationNode> nodes, ClassNode classNode, MethodNode method, AtomicBoolean changes) {
        if (nodes == null)
            return false;

        for (AnnotationNode annotation : nodes) {
            if (!annotation.desc.equals(ENVIRONMENT)) continue;

            Dist targetEnv = getDist(annotation);

            if (targetEnv != DIST) {
                changes.compareAndSet(false, true);

                LOGGER.warn(ENVXFORM, "Removing method '{}' from {}", method.name, classNode.name);
                return true;
            }
        }

        return false;
    }

    private static Dist getDist(AnnotationNode node) {
        // values holds name/value pairs; an enum value is stored as {descriptor, constant name}
        final Object[] arr = (Object[]) node.values.get(1);
        // Any name other than CLIENT maps to DEDICATED_SERVER; for example, "SERVER" gives
        // DEDICATED_SERVER.
        String side = (String) arr[1];

        return side.equals("CLIENT") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
    }

    @Override
    public Consumer<Dist> getExtension() {
        // Writes the static field, so the side applies to all instances.
        return dist -> DIST = dist;
    }

    public EnumSet<Phase> handlesClass(Type classType, final boolean isEmpty) {
        // Classes with no bytes get no phase; all others are processed once, after other
        // transformations.
        return isEmpty ? NAY : YAY;
    }
}
