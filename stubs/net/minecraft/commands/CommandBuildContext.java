// Stand-in for Minecraft's CommandBuildContext: the registries that command arguments look ids up in.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
