// Stand-in for modlauncher's transformer type (not part of the mod); the project only names it.
package cpw.mods.modlauncher.api;

public interface ITransformer {
}
