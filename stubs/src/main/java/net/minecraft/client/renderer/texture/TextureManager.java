// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.TextureFormat;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

/** Textures read from assets/NAMESPACE/PATH on the class path on first use; a missing one fails. */
public final class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, TextureManager::load);
    }

    private static AbstractTexture load(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        try (InputStream in = TextureManager.class.getClassLoader().getResourceAsStream(path)) {
            BufferedImage image = in == null ? null : ImageIO.read(in);
            if (image == null) throw new IllegalStateException("Missing or unreadable texture " + path);
            // Only the image's size is used and none of its pixels reach the texture, whereas the
            // game uploads the image's contents.
            return new AbstractTexture(RenderSystem.getDevice().createTexture(id.toString(), TextureFormat.RGBA8, image.getWidth(), image.getHeight()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
