// Stand-in for NeoForge net.neoforged.fml.ModContainer: a loaded mod, its configs and extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    public record ModInfo(String getModId, String getVersion) {}

    private final ModInfo info;
    public final List<ModConfig> configs = new ArrayList<>();
    public final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId, String version) { info = new ModInfo(modId, version); }
    public String getModId() { return info.getModId(); }
    public ModInfo getModInfo() { return info; }
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) { configs.add(new ModConfig(type, spec, getModId())); }
    public <T> void registerExtensionPoint(Class<T> point, T extension) { extensions.put(point, extension); }
}
