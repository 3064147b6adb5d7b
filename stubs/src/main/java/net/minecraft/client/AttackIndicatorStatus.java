// Stand-in for the host class net.minecraft.client.AttackIndicatorStatus (not served by any registry): attack indicator option.
package net.minecraft.client;

public enum AttackIndicatorStatus { OFF, CROSSHAIR, HOTBAR }
