// Stand-in for NeoForge net.neoforged.bus.api.EventPriority: listener order, HIGHEST first.
package net.neoforged.bus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
