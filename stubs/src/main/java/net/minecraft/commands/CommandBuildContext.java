// Stand-in for the host class net.minecraft.commands.CommandBuildContext: registry access while building commands.
package net.minecraft.commands;

public interface CommandBuildContext {
}
