// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** A level's saved data: each type in data/NAMESPACE/PATH.dat, encoded through its codec. */
public final class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    /** The data held or stored for this type, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData present = cache.get(type);
        if (present == null && Files.isRegularFile(file(type))) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file(type), NbtAccounter.unlimitedHeap());
                // The type's data fixer is never applied, while the game upgrades older files with
                // it before decoding.
                present = type.codec().decode(tag.getRaw("data"));
                cache.put(type, present);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return (T) present;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T present = get(type);
        if (present != null) return present;
        T created = type.constructor().get();
        set(type, created);
        return created;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type, data);
    }

    @SuppressWarnings("unchecked")
    public void saveAll() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            CompoundTag tag = new CompoundTag();
            // No data version is stored beside the data, unlike the game.
            tag.putRaw("data", ((SavedDataType<SavedData>) type).codec().encode(data));
            try {
                Files.createDirectories(file(type).getParent());
                NbtIo.writeCompressed(tag, file(type));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            data.setDirty(false);
        });
    }
}
