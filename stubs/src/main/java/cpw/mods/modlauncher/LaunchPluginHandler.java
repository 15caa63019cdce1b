// Stand-in for modlauncher's LaunchPluginHandler (not part of the mod): the launch plugins, keyed by name.
package cpw.mods.modlauncher;

import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

public class LaunchPluginHandler {
    private final Map<String, ILaunchPluginService> plugins = ServiceLoader.load(ILaunchPluginService.class).stream()
            .map(ServiceLoader.Provider::get)
            .collect(Collectors.toMap(ILaunchPluginService::name, plugin -> plugin));

    Map<String, ILaunchPluginService> plugins() {
        return plugins;
    }
}
