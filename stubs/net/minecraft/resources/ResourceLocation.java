// Stand-in for Minecraft's ResourceLocation: a namespaced id such as minecraft:bone.
package net.minecraft.resources;

/**
 * Unlike the game's, nothing here checks the characters of the namespace or path, so an invalid id
 * never throws.
 */
public record ResourceLocation(String namespace, String path) implements Comparable<ResourceLocation> {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation("minecraft", path); }

    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, i), id.substring(i + 1));
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override
    public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
