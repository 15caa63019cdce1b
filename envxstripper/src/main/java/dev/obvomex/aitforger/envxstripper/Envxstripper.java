/*
 * Declares the mod entry class under the envxstripper id; its constructor does nothing.
 */
package dev.obvomex.aitforger.envxstripper;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(Envxstripper.MODID)
public class Envxstripper {
    public static final String MODID = "envxstripper";
    private static final Logger LOGGER = LogUtils.getLogger();

    public Envxstripper() {
    }
}
