// Stand-in for the host class net.minecraft.world.level.material.Fluid (not served by any registry).
package net.minecraft.world.level.material;

public class Fluid {
}
