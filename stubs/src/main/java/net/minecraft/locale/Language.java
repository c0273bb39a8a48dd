// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * English text for translation keys, from assets/NAMESPACE/lang/en_us.json of the game and of
 * every mod whose fabric.mod.json is on the class path.
 */
public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Language load() {
        Language language = new Language();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            language.read(loader.getResource("assets/minecraft/lang/en_us.json"));
            for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
                String id = parse(mod).getAsJsonObject().get("id").getAsString();
                language.read(loader.getResource("assets/" + id + "/lang/en_us.json"));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return language;
    }

    private void read(URL file) throws IOException {
        if (file == null) return;
        JsonObject object = parse(file).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) entries.put(entry.getKey(), entry.getValue().getAsString());
    }

    @SuppressWarnings("deprecation")
    private static JsonElement parse(URL file) throws IOException {
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    /** The text for a key, or the key itself when no file has it. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
