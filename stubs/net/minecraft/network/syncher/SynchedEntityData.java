// Stand-in for Minecraft's SynchedEntityData: per-entity values that the server sends to clients.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();
    private final DataItem<?>[] items;

    private SynchedEntityData(DataItem<?>[] items) {
        this.items = items;
    }

    /** Ids continue from the nearest superclass that defined values, as in the game. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        // No upper bound is checked here, whereas the game throws once an id would pass 254.
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = ID_POOL.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        ID_POOL.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return ((DataItem<T>) items[accessor.id()]).value;
    }

    @SuppressWarnings("unchecked")
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        // Unlike the game, a changed value is not reported to the entity through
        // onSyncedDataUpdated.
        DataItem<T> item = (DataItem<T>) items[accessor.id()];
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
        }
    }

    public boolean isDirty() {
        for (DataItem<?> item : items) if (item != null && item.dirty) return true;
        return false;
    }

    /** Changed values since the last call, then marked clean; null when nothing changed. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> list = new ArrayList<>();
        for (DataItem<?> item : items) {
            if (item != null && item.dirty) {
                item.dirty = false;
                list.add(item.pack());
            }
        }
        return list.isEmpty() ? null : list;
    }

    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> list = new ArrayList<>();
        for (DataItem<?> item : items) {
            if (item != null && !Objects.equals(item.value, item.initial)) list.add(item.pack());
        }
        return list.isEmpty() ? null : list;
    }

    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> values) {
        // The game also throws when a value's serializer differs from the defined one, and it
        // notifies the entity of the new values; this stub does neither.
        for (DataValue<?> value : values) {
            DataItem<Object> item = (DataItem<Object>) items[value.id()];
            if (item != null) item.value = ((EntityDataSerializer<Object>) value.serializer()).copy(value.value());
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    private static final class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private final T initial;
        private T value;
        private boolean dirty;

        private DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initial = value;
            this.value = value;
        }

        private DataValue<T> pack() {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }

    public static class Builder {
        private final List<DataItem<?>> items = new ArrayList<>();

        public Builder(Entity entity) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            while (items.size() <= accessor.id()) items.add(null);
            items.set(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        /**
         * Ids never defined stay null here, whereas the game's build throws on any such gap.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(items.toArray(new DataItem<?>[0]));
        }
    }
}
