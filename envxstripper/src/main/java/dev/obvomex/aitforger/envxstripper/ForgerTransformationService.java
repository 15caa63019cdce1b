/*
 * Registers EnvironmentStripper with the mod launcher when onLoad runs. It reaches through
 * reflection into the Launcher's private plugin handler and replaces the handler's plugin map with
 * a reordered copy. It contributes no transformers, and initialize does nothing.
 */
package dev.obvomex.aitforger.envxstripper;

import cpw.mods.modlauncher.LaunchPluginHandler;
import cpw.mods.modlauncher.Launcher;
import cpw.mods.modlauncher.api.IEnvironment;
import cpw.mods.modlauncher.api.ITransformationService;
import cpw.mods.modlauncher.api.ITransformer;
import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.unsafe.UnsafeHacks;

import org.jetbrains.annotations.NotNull;

public class ForgerTransformationService implements ITransformationService {

    @Override
    public @NotNull String name() {
        return "aitforger_ts";
    }

    @Override
    public void initialize(IEnvironment environment) {

    }

    @Override
    public void onLoad(IEnvironment env, Set<String> otherServices) {
        // Each onLoad call builds fresh plugin instances.
        List<ILaunchPluginService> injectPlugins = List.of(
                new EnvironmentStripper()
        );

        try {
            Field launchPluginsField = Launcher.class.getDeclaredField("launchPlugins");
            launchPluginsField.setAccessible(true);

            // Reads the handler from the running Launcher.INSTANCE, so this only works once the
            // launcher exists.
            LaunchPluginHandler launchPluginHandler = (LaunchPluginHandler) launchPluginsField.get(Launcher.INSTANCE);

            Field pluginsField = LaunchPluginHandler.class.getDeclaredField("plugins");
            pluginsField.setAccessible(true);

            @SuppressWarnings("unchecked")
            Map<String, ILaunchPluginService> plugins = (Map<String, ILaunchPluginService>) pluginsField.get(launchPluginHandler);

            // LinkedHashMap iterates in insertion order, which is what fixes the new ordering.
            LinkedHashMap<String, ILaunchPluginService> sortedPlugins = new LinkedHashMap<>();

            // mixin first, then the injected plugins, then everything else
            sortedPlugins.put("mixin", plugins.remove("mixin"));
            injectPlugins.forEach(plugin -> sortedPlugins.put(plugin.name(), plugin));
            // mixin was already removed from plugins, so putAll adds only the remaining entries
            // after it. If mixin was absent, remove returned null and a null value sits under that
            // key.
            sortedPlugins.putAll(plugins);

            // Swaps the handler's map for the reordered copy.
            UnsafeHacks.setField(pluginsField, launchPluginHandler, sortedPlugins);
        } catch (Exception e) {
            // Any reflection failure, such as a renamed field, aborts loading.
            throw new RuntimeException(e);
        }
    }

    @Override
    public @NotNull List<ITransformer> transformers() {
        return List.of();
    }
}
