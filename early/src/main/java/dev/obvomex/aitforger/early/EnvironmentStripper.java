/*
 * Strips, during non-client launches, the methods and fields of classes under dev/amble/ait whose
 * class-retained Fabric Environment annotation names a side other than the running one.
 * handlesClass opts a class into the AFTER phase only when the class is non-empty, the side is not
 * CLIENT and the name prefix matches. processClassWithFlags then filters both member lists, and a
 * shared flag set by either filter decides whether the class is rewritten.
 */
package dev.obvomex.aitforger.early;

import com.mojang.logging.LogUtils;

import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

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

    private static final EnumSet<Phase> YAY = EnumSet.of(Phase.AFTER);
    private static final EnumSet<Phase> NAY = EnumSet.noneOf(Phase.class);

    private static final String ENVIRONMENT = "Lnet/fabricmc/api/Environment;";
    private static final Supplier<Dist> SUPPLIER = () -> FMLEnvironment.dist;

    /**
     * Cached side, null until the first dist() call; after that call FMLEnvironment.dist is not
     * read again.
     */
    private Dist dist;

    private Dist dist() {
        if (this.dist == null) {
            this.dist = SUPPLIER.get();
        }

        return this.dist;
    }

    @Override
    public String name() {
        return "envstripper";
    }

    @Override
    public int processClassWithFlags(Phase phase, ClassNode classNode, Type classType, String reason) {
        // Mutable holder that the removeIf lambdas can set; it only ever goes from false to true,
        // so a single removed member is enough to request a rewrite.
        AtomicBoolean changes = new AtomicBoolean();

        classNode.methods.removeIf(node ->
                iterMethods(node.invisibleAnnotations, classNode, node, changes));

        classNode.fields.removeIf(node ->
                iterFields(node.invisibleAnnotations, classNode, node, changes));

        return changes.get() ? ComputeFlags.SIMPLE_REWRITE : ComputeFlags.NO_REWRITE;
    }

    private boolean iterFields(List<AnnotationNode> nodes, ClassNode classNode, FieldNode node, AtomicBoolean changes) {
        if (nodes == null)
            return false;

        // Only invisible, class-retained annotations are examined, so a member with no such list
        // is kept.
        for (var annotation : nodes) {
            if (!annotation.desc.equals(ENVIRONMENT))
                continue;

            Dist targetEnv = getDist(annotation);

            if (targetEnv != dist()) {
                changes.compareAndSet(false, true);
                LOGGER.warn(ENVXFORM, "Removing field '{}' from {}", node.name, classNode.name);
                // Returns at the first mismatching annotation. For example, on a dedicated server
                // a CLIENT-tagged field gives CLIENT != DEDICATED_SERVER and is dropped, while a
                // SERVER-tagged one maps to DEDICATED_SERVER and stays.
                return true;
            }
        }

        return false;
    }

    private boolean iterMethods(List<AnnotationNode> nodes, ClassNode classNode, MethodNode node, AtomicBoolean changes) {
        if (nodes == null)
            return false;

        for (var annotation : nodes) {
            if (!annotation.desc.equals(ENVIRONMENT))
                continue;

            Dist targetEnv = getDist(annotation);

            if (targetEnv != dist()) {
                changes.compareAndSet(false, true);
                LOGGER.warn(ENVXFORM, "Removing method '{}' from {}", node.name, classNode.name);
                return true;
            }
        }

        return false;
    }

    // The annotation's "value" is an enum entry stored as {descriptor, constant name}
    private static Dist getDist(AnnotationNode node) {
        // The code assumes value is the first element. The values list alternates name and value,
        // so index 1 holds its value: a two-entry array of descriptor and constant name.
        Object[] arr = (Object[]) node.values.get(1);
        String side = (String) arr[1];

        // Any constant name other than CLIENT becomes DEDICATED_SERVER.
        return side.equals("CLIENT") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
    }

    @Override
    public Consumer<Dist> getExtension() {
        // Returns a consumer that ignores whatever side it is given.
        return s -> {};
    }

    @Override
    public EnumSet<Phase> handlesClass(Type classType, boolean isEmpty) {
        // The empty set opts the class out of processing, so client launches and classes outside
        // the prefix are not stripped.
        return !isEmpty && dist() != Dist.CLIENT && classType.getInternalName().startsWith("dev/amble/ait") ? YAY : NAY;
    }
}
