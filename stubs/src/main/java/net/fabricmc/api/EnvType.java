// Stand-in for the sides named by @Environment (input for the start, not part of the mod).
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
