// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Gzip-compressed binary NBT: a root compound with an empty name. */
public final class NbtIo {
    private static final int BYTE = 1, INT = 3, LONG = 4, FLOAT = 5, STRING = 8, LIST = 9, COMPOUND = 10, END = 0;

    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(COMPOUND);
            out.writeUTF("");
            writeCompound(out, tag);
        }
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            if (in.readByte() != COMPOUND) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return (CompoundTag) read(in, COMPOUND, accounter);
        }
    }

    private static int type(Object value) {
        if (value instanceof Byte) return BYTE;
        if (value instanceof Integer) return INT;
        if (value instanceof Long) return LONG;
        if (value instanceof Float) return FLOAT;
        if (value instanceof String) return STRING;
        if (value instanceof ListTag) return LIST;
        if (value instanceof CompoundTag) return COMPOUND;
        throw new IllegalArgumentException("Not an NBT value: " + value);
    }

    private static void writeCompound(DataOutputStream out, CompoundTag tag) throws IOException {
        for (Map.Entry<String, Object> entry : tag.values.entrySet()) {
            out.writeByte(type(entry.getValue()));
            out.writeUTF(entry.getKey());
            write(out, entry.getValue());
        }
        out.writeByte(END);
    }

    private static void write(DataOutputStream out, Object value) throws IOException {
        switch (type(value)) {
            case BYTE -> out.writeByte((Byte) value);
            case INT -> out.writeInt((Integer) value);
            case LONG -> out.writeLong((Long) value);
            case FLOAT -> out.writeFloat((Float) value);
            case STRING -> out.writeUTF((String) value);
            case LIST -> {
                ListTag list = (ListTag) value;
                out.writeByte(list.elements.isEmpty() ? END : type(list.elements.get(0)));
                out.writeInt(list.size());
                for (Tag element : list.elements) write(out, element);
            }
            default -> writeCompound(out, (CompoundTag) value);
        }
    }

    private static Object read(DataInputStream in, int type, NbtAccounter accounter) throws IOException {
        accountBytesFor(type, accounter);
        switch (type) {
            case BYTE: return in.readByte();
            case INT: return in.readInt();
            case LONG: return in.readLong();
            case FLOAT: return in.readFloat();
            case STRING: {
                String text = in.readUTF();
                accounter.accountBytes(2L * text.length());
                return text;
            }
            case LIST: {
                int elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add((Tag) read(in, elementType, accounter));
                return list;
            }
            case COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (int next = in.readByte(); next != END; next = in.readByte()) {
                    String key = in.readUTF();
                    // Key names are not charged to the accounter here; the game charges each
                    // compound key and map entry as well.
                    tag.values.put(key, read(in, next, accounter));
                }
                return tag;
            }
            // Short, double and the array tag types end up here; the game reads all twelve NBT tag
            // types.
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static void accountBytesFor(int type, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(type == LONG ? 16 : type == LIST || type == COMPOUND ? 48 : 12);
    }
}
