// Stand-in for FML's environment (not part of the mod): the running side, set by the launcher.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Assignable here; in FML this field is final and taken from the loader.
     */
    public static Dist dist;
}
