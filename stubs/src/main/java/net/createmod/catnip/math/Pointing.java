// Stand-in for the host class net.createmod.catnip.math.Pointing (not served by any registry).
package net.createmod.catnip.math;

public enum Pointing { UP, LEFT, DOWN, RIGHT }
