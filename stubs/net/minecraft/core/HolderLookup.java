// Stand-in for Minecraft's HolderLookup: access to the registries when saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
