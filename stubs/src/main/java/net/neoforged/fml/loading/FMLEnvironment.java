// Stand-in for NeoForge net.neoforged.fml.loading.FMLEnvironment: the side this run is; the host sets it.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
