// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag implements Tag {
    final List<Tag> elements = new ArrayList<>();

    public boolean add(Tag tag) {
        return elements.add(tag);
    }

    public int size() {
        return elements.size();
    }

    public Optional<CompoundTag> getCompound(int index) {
        // An index outside the list throws here; the game's list gives empty instead.
        return elements.get(index) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : elements) copy.add(tag.copy());
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag list && list.elements.equals(elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
