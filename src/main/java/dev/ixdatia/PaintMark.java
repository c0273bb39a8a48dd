/*
 * Holds one paint mark as an immutable record and converts it to and from two forms: a compact
 * network encoding used by PaintPackets and an NBT compound for saving. The network form packs
 * each direction into three signed bytes, opacity into one byte, colour into three bytes and two
 * booleans into a flag byte, while positions travel as floats. Whether a block position is present
 * depends on whether the mark is bound to the world or to an entity, so the writer and the reader
 * must agree through the entity passed to read.
 */
package dev.ixdatia;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * One sprayed mark. World marks carry the block they sit on; entity-worn marks carry the worn
 * entity instead.
 */
public record PaintMark(long id,
        BlockPos block, UUID entity, Vec3 point, Vec3 normal,
        Vec3 tangent, int color, float opacity, float radius,
        float stretch, long wetUntil, long expiresAt, long seed,
        // hash of the block's registry key at paint time
        int stateId, boolean fluid,
        boolean refractive) {

    /**
     * Bit flags packed into the last byte of the network form; a mark that is both fluid and
     * refractive writes 3.
     */
    private static final int FLUID = 1;
    private static final int REFRACTIVE = 2;

    /**
     * Gives the same value for every state of a block, because only the block's registry key is
     * hashed.
     */
    public static int stateId(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).hashCode();
    }

    /**
     * Field order here must match read exactly. The block position is written only when non-null,
     * and read expects it only when no entity is given, so world marks need a block and entity
     * marks none.
     */
    void write(FriendlyByteBuf buf) {
        buf.writeVarLong(id);
        if (block != null) buf.writeBlockPos(block);
        writePoint(buf, point);
        writeDirection(buf, normal);
        writeDirection(buf, tangent);
        // Only the low 24 bits of the colour are sent; read returns a value from 0 to 0xFFFFFF.
        buf.writeMedium(color);
        // Opacity in 0..1 is quantised to 0..255, for example 0.5 becomes 128 and reads back as
        // about 0.502.
        buf.writeByte(Math.round(opacity * 255f));
        buf.writeFloat(radius);
        buf.writeFloat(stretch);
        buf.writeVarLong(wetUntil);
        buf.writeVarLong(expiresAt);
        buf.writeLong(seed);
        buf.writeInt(stateId);
        buf.writeByte((fluid ? FLUID : 0) | (refractive ? REFRACTIVE : 0));
    }

    // Entity-worn marks carry no block position on the wire.
    public static PaintMark read(FriendlyByteBuf buf, UUID entity) {
        long id = buf.readVarLong();
        // A null entity means a world mark, which carries its block position.
        BlockPos block = entity == null ? buf.readBlockPos() : null;
        // Coordinates come back at float precision, not at the double precision they were written
        // from.
        Vec3 point = new Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat());
        Vec3 normal = readDirection(buf);
        Vec3 tangent = readDirection(buf);
        int color = buf.readUnsignedMedium();
        float opacity = buf.readUnsignedByte() / 255f;
        float radius = buf.readFloat();
        float stretch = buf.readFloat();
        long wetUntil = buf.readVarLong();
        long expiresAt = buf.readVarLong();
        long seed = buf.readLong();
        int stateId = buf.readInt();
        int flags = buf.readUnsignedByte();
        return new PaintMark(id, block, entity, point, normal, tangent, color, opacity, radius,
                stretch, wetUntil, expiresAt, seed, stateId,
                (flags & FLUID) != 0, (flags & REFRACTIVE) != 0);
    }

    CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("id", id);
        // World marks are keyed by their packed block position, so block must be non-null here.
        if (entity == null) tag.putLong("block", block.asLong());
        else tag.store("entity", UUIDUtil.CODEC, entity);
        putVector(tag, "p", point);
        putVector(tag, "n", normal);
        putVector(tag, "t", tangent);
        tag.putInt("color", color);
        tag.putFloat("opacity", opacity);
        tag.putFloat("radius", radius);
        tag.putFloat("stretch", stretch);
        tag.putLong("wet_until", wetUntil);
        tag.putLong("seed", seed);
        tag.putInt("state", stateId);
        if (refractive) tag.putBoolean("refractive", true);
        return tag; // expiresAt and fluid are not stored
    }

    static PaintMark fromNbt(CompoundTag tag) {
        // The presence of an entity decides the kind of mark; without one, the block is unpacked
        // from its long.
        UUID entity = tag.read("entity", UUIDUtil.CODEC).orElse(null);
        BlockPos block = entity == null ? BlockPos.of(tag.getLongOr("block", 0L)) : null;
        // expiresAt comes back as 0 and fluid as false because neither is saved; any other missing
        // key also reads as zero or false.
        return new PaintMark(tag.getLongOr("id", 0L), block, entity, getVector(tag, "p"),
                getVector(tag, "n"), getVector(tag, "t"), tag.getIntOr("color", 0),
                tag.getFloatOr("opacity", 0f), tag.getFloatOr("radius", 0f),
                tag.getFloatOr("stretch", 0f), tag.getLongOr("wet_until", 0L), 0L, tag.getLongOr(
                "seed", 0L), tag.getIntOr("state", 0), false,
                tag.getBooleanOr("refractive", false));
    }

    private static void writePoint(FriendlyByteBuf buf, Vec3 v) {
        buf.writeFloat((float) v.x);
        buf.writeFloat((float) v.y);
        buf.writeFloat((float) v.z);
    }

    private static void writeDirection(FriendlyByteBuf buf, Vec3 v) {
        // Each unit-vector component becomes a signed byte, for example 1.0 gives 127 and -0.5
        // gives -63; components are expected within -1..1 to fit.
        buf.writeByte(Math.round((float) v.x * 127f));
        buf.writeByte(Math.round((float) v.y * 127f));
        buf.writeByte(Math.round((float) v.z * 127f));
    }

    private static Vec3 readDirection(FriendlyByteBuf buf) {
        // Normalising restores unit length, so only the direction survives the byte rounding.
        return new Vec3(buf.readByte(), buf.readByte(), buf.readByte()).normalize();
    }

    private static void putVector(CompoundTag tag, String key, Vec3 v) {
        // Each component gets its own float key, for example "px", "py" and "pz" for the point.
        tag.putFloat(key + "x", (float) v.x);
        tag.putFloat(key + "y", (float) v.y);
        tag.putFloat(key + "z", (float) v.z);
    }

    /**
     * Missing components read as 0.
     */
    private static Vec3 getVector(CompoundTag tag, String key) {
        return new Vec3(tag.getFloatOr(key + "x", 0f), tag.getFloatOr(key + "y", 0f),
                tag.getFloatOr(key + "z", 0f));
    }
}
