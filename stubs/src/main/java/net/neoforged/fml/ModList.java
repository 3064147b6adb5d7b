// Stand-in for NeoForge net.neoforged.fml.ModList: the loaded mods; optional mods are absent unless the host adds them.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
    public Optional<ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }
    /**
     * add, markLoaded and remove have no NeoForge counterpart.
     */
    public void add(ModContainer container) { mods.put(container.getModId(), container); }
    public void markLoaded(String modId) { add(new ModContainer(modId, "0.0.0")); }
    public void remove(String modId) { mods.remove(modId); }
}
