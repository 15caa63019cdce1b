// Sample input for the start and tests: a class of the mod being stripped (not part of the mod).
package dev.amble.ait;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

public class Sample {
    @Environment(EnvType.CLIENT)
    public int clientField;

    @Environment(EnvType.CLIENT)
    public void clientMethod() {
    }

    @Environment(EnvType.SERVER)
    public void serverMethod() {
    }

    public void commonMethod() {
    }
}
