// Stand-in for Minecraft's EntityDataSerializer: how a synched value is copied to the other side.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public interface EntityDataSerializer<T> {
    T copy(T value);

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copier) {
        return copier::apply;
    }
}
