// Stand-in for Minecraft's Language: en_us translations read from every loaded mod's lang file on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.ModList;

public class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    /**
     * Reloads whenever the table is empty and only reads en_us; the game's client instance follows
     * the selected language.
     */
    public static Language getInstance() {
        if (instance == null || instance.entries.isEmpty()) instance = load();
        return instance;
    }

    private static Language load() {
        Language language = new Language();
        for (String namespace : ModList.get().namespaces()) {
            try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in == null) continue;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> language.entries.put(e.getKey(), e.getValue().getAsString()));
            } catch (Exception e) {
                throw new IllegalStateException("Bad lang file for " + namespace, e);
            }
        }
        return language;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
