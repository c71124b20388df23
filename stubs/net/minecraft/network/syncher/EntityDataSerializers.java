// Stand-in for Minecraft's EntityDataSerializers: the value kinds the mod synchs.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * These serializers only copy values; the game's also carry a stream codec that writes and reads
 * each value over the network.
 */
public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.of(ItemStack::copy);
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Vector3f> VECTOR3 = EntityDataSerializer.of(Vector3f::new);
}
