// Stand-in for NeoForge net.neoforged.fml.config.IConfigSpec: a config specification.
package net.neoforged.fml.config;

public interface IConfigSpec {
    boolean isLoaded();
}
