// Stand-in for NeoForge net.neoforged.fml.config.ModConfig: a registered config spec and its type.
package net.neoforged.fml.config;

public record ModConfig(Type getType, IConfigSpec getSpec, String getModId) {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
