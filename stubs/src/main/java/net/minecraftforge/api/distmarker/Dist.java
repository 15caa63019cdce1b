// Stand-in for Forge's side marker (not part of the mod).
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
