// Stand-in for NeoForge's ModConfigSpec: config values defined by path, read from a TOML file with night-config; bad or missing values fall back to their defaults.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads every value from the file; a missing file, key, wrong type or out-of-range value gives the default. */
    public void load(Path file) {
        // Only reads the file, unlike NeoForge, which creates or corrects it, writing defaults for
        // missing or invalid values.
        Config config = null;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                config = new TomlParser().parse(reader);
            } catch (Exception e) {
                config = null;
            }
        }
        for (ConfigValue<?> value : values) value.load(config);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Drops the comment lines, unlike NeoForge, which writes them above the next defined value
         * in the file.
         */
        public Builder comment(String... comment) { return this; }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private String pathOf(String key) {
            return String.join(".", path) + (path.isEmpty() ? "" : ".") + key;
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(key), defaultValue, min, max));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(key), defaultValue, min, max));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(pathOf(key), defaultValue));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public abstract static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** Throws until the config is loaded, as NeoForge's does. */
        public T get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        public T getDefault() { return defaultValue; }

        void load(Config config) {
            Object raw = config == null ? null : config.get(path);
            T read = raw == null ? null : convert(raw);
            value = read != null ? read : defaultValue;
        }

        /** The file's value if it has the right type and range, else null. */
        abstract T convert(Object raw);
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            return (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min
                    && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Boolean convert(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }
}
