/*
 * Defines the single server-to-client payload for paint sync and its binary codec. An Update names
 * a dimension, an operation and a Target, which is either an entity UUID or a chunk long. For
 * snapshots and deltas it also carries a list of Changes whose marks are encoded by PaintMark. The
 * reader checks the operation code and caps the list size before allocating, throwing
 * DecoderException on bad input.
 */
package dev.ixdatia;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * One {@link Update} carries every paint event: a {@link #SNAPSHOT} or {@link #DELTA} list of
 * changes, or a {@link #DROP} for a whole target.
 */
public final class PaintPackets {

    public static final CustomPacketPayload.Type<Update> UPDATE = new CustomPacketPayload.Type<>(IxdaTia.id("paint_update"));

    public static final int SNAPSHOT = 0;
    public static final int DELTA = 1;
    public static final int DROP = 2;
    /**
     * Upper bound on entries per packet, checked on read before the list is allocated.
     */
    private static final int MAX_CHANGES = 8192;

    private PaintPackets() {
    }

    /** Which store a packet concerns: one entity's marks, or one chunk's. */
    public record Target(long chunk, UUID entity) {

        /**
         * A leading boolean picks the form: a UUID for an entity target, otherwise the chunk long.
         */
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(entity != null);
            if (entity != null) buf.writeUUID(entity);
            else buf.writeLong(chunk);
        }

        public static Target read(FriendlyByteBuf buf) {
            // Entity targets read back with chunk 0.
            return buf.readBoolean() ? new Target(0L, buf.readUUID()) : new Target(buf.readLong(),
                    null);
        }
    }

    /** One paint event: a mark, or with a null mark the removal of that id. */
    public record Change(long id, @Nullable PaintMark mark) {

    }

    public record Update(Identifier dimension, int operation, Target target,
                         List<Change> changes) implements CustomPacketPayload {

        /**
         * Wraps the private write and read so the payload registry can use them.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Update> CODEC = StreamCodec.ofMember(
                (value, buf) -> value.write(buf), buf -> read(buf));

        @Override
        public Type<Update> type() {
            return UPDATE;
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeIdentifier(dimension);
            buf.writeByte(operation);
            target.write(buf);
            // A drop carries nothing after the target.
            if (operation == DROP) return;
            buf.writeVarInt(changes.size());
            for (Change change : changes) {
                PaintMark mark = change.mark();
                // Only deltas flag whether an entry is a mark or a removal.
                if (operation == DELTA) buf.writeBoolean(mark != null);
                // Removals are sent as the bare id; in a snapshot no flag precedes an entry, so
                // every entry there is expected to hold a mark.
                if (mark != null) mark.write(buf);
                else buf.writeVarLong(change.id());
            }
        }

        private static Update read(RegistryFriendlyByteBuf buf) {
            Identifier dimension = buf.readIdentifier();
            int operation = buf.readUnsignedByte();
            if (operation != SNAPSHOT && operation != DELTA && operation != DROP)
                throw new DecoderException("Unknown paint update type: " + operation);
            Target target = Target.read(buf);
            // Drops decode with an empty, immutable change list.
            if (operation == DROP) return new Update(dimension, operation, target, List.of());

            int size = buf.readVarInt();
            if (size < 0 || size > MAX_CHANGES)
                throw new DecoderException("Invalid paint update size: " + size);
            List<Change> changes = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // For deltas a false flag means the removal of the id that follows; snapshot
                // entries are always read as full marks.
                if (operation == DELTA && !buf.readBoolean()) {
                    changes.add(new Change(buf.readVarLong(), null));
                    continue;
                }
                // The target's entity tells PaintMark.read whether a block position follows, so
                // entity-targeted marks are read without one.
                PaintMark mark = PaintMark.read(buf, target.entity());
                // The change id is taken from the decoded mark itself.
                changes.add(new Change(mark.id(), mark));
            }
            return new Update(dimension, operation, target, changes);
        }
    }
}
