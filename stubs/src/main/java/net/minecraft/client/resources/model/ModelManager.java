// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.resources.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.color.item.ItemTintSources;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

/** Block models, and item model definitions read from the class path. */
public final class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();
    private final TextureManager textures;

    public ModelManager(TextureManager textures) {
        this.textures = textures;
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }

    /**
     * The tint sources of an item's model definition (assets/NS/items/PATH.json), decoded through
     * ItemTintSources; the model it names, its parents and their textures must exist. The host's own
     * (minecraft) models are built in.
     */
    @SuppressWarnings("unchecked")
    public List<ItemTintSource> getItemTints(Identifier item) {
        JsonObject model = read("assets/" + item.getNamespace() + "/items/" + item.getPath() + ".json").getAsJsonObject("model");
        // Only the minecraft:model type passes here, and any other throws, while the game's item
        // model definitions also accept other types such as composite, condition, select and
        // range_dispatch.
        if (!model.get("type").getAsString().equals("minecraft:model")) throw new IllegalStateException(item + ": only plain models are known");
        checkModel(Identifier.parse(model.get("model").getAsString()));
        List<ItemTintSource> tints = new ArrayList<>();
        if (model.has("tints")) {
            for (JsonElement tint : model.getAsJsonArray("tints")) {
                ItemTintSource source = ItemTintSources.decode(new Gson().fromJson(tint, Map.class));
                if (source == null) throw new IllegalStateException(item + ": unknown tint source " + tint);
                tints.add(source);
            }
        }
        return tints;
    }

    private void checkModel(Identifier id) {
        // Models in the minecraft namespace are taken as present and never read, so their parents
        // and textures go unchecked, while the game loads them from its resources like any other
        // model.
        if (id.getNamespace().equals("minecraft")) return;
        JsonObject model = read("assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json");
        if (model.has("parent")) checkModel(Identifier.parse(model.get("parent").getAsString()));
        if (!model.has("textures")) return;
        for (Map.Entry<String, JsonElement> texture : model.getAsJsonObject("textures").entrySet()) {
            Identifier name = Identifier.parse(texture.getValue().getAsString());
            textures.getTexture(Identifier.fromNamespaceAndPath(name.getNamespace(), "textures/" + name.getPath() + ".png"));
        }
    }

    private static JsonObject read(String path) {
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing " + path);
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
