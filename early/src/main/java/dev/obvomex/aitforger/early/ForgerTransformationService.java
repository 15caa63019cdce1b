/*
 * Registers the environment stripper with ModLauncher while the service loads. It reaches into the
 * launcher's private plugin map through reflection and rebuilds that map so mixin comes first, the
 * stripper second, and every other plugin follows in its existing order. The service adds no
 * transformers and does nothing on initialize, so all of its work happens in onLoad.
 */
package dev.obvomex.aitforger.early;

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

    @SuppressWarnings("unchecked")
    @Override
    public void onLoad(IEnvironment env, Set<String> otherServices) {
        List<ILaunchPluginService> injectPlugins = List.of(
                new EnvironmentStripper()
        );

        try {
            Field launchPluginsField = Launcher.class.getDeclaredField("launchPlugins");
            launchPluginsField.setAccessible(true);
            LaunchPluginHandler launchPluginHandler = (LaunchPluginHandler) launchPluginsField.get(Launcher.INSTANCE);

            Field pluginsField = LaunchPluginHandler.class.getDeclaredField("plugins");
            pluginsField.setAccessible(true);
            Map<String, ILaunchPluginService> plugins = (Map<String, ILaunchPluginService>) pluginsField.get(launchPluginHandler);

            // Rebuild the ordered plugin map: mixin first, then the injected plugins, then the rest
            LinkedHashMap<String, ILaunchPluginService> sortedPlugins = new LinkedHashMap<>();
            // Removing mixin first keeps putAll from adding it again; if there is no mixin entry,
            // the key is stored with a null value.
            sortedPlugins.put("mixin", plugins.remove("mixin"));

            injectPlugins.forEach(plugin -> {
                sortedPlugins.put(plugin.name(), plugin);
            });

            // Keys already placed keep their position, but a plugin already registered under an
            // injected name would overwrite that name's value here.
            sortedPlugins.putAll(plugins);
            UnsafeHacks.setField(pluginsField, launchPluginHandler, sortedPlugins);
        } catch (Exception e) {
            // Any reflection failure aborts loading rather than letting the launch run without the
            // stripper.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initialize(IEnvironment environment) {

    }

    @Override
    public @NotNull List<ITransformer> transformers() {
        return List.of();
    }

    @Override
    public @NotNull String name() {
        return "aitforger_ts";
    }
}
