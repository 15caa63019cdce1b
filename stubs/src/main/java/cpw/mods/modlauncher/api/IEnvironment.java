// Stand-in for modlauncher's launch environment (not part of the mod); the project only passes it on.
package cpw.mods.modlauncher.api;

public interface IEnvironment {
}
