// Stand-in for Minecraft's Holder: a registered value together with its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    boolean is(ResourceKey<T> key);

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() { return value; }

        @Override
        public boolean is(ResourceKey<T> other) { return key == other; }

        /**
         * Prints only the key's location here, while the game prints Reference{key=value}.
         */
        @Override
        public String toString() { return key == null ? String.valueOf(value) : key.location().toString(); }
    }
}
