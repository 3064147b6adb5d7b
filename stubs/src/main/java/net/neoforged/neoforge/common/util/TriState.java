// Stand-in for NeoForge net.neoforged.neoforge.common.util.TriState: true, false or default.
package net.neoforged.neoforge.common.util;

public enum TriState { TRUE, DEFAULT, FALSE }
