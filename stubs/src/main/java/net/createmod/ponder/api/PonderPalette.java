// Stand-in for the host class net.createmod.ponder.api.PonderPalette (not served by any registry).
package net.createmod.ponder.api;

public enum PonderPalette { GREEN, INPUT, OUTPUT }
