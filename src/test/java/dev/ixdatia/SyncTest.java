/*
 * Checks how paint marks reach the client. Marks arrive as SNAPSHOT updates when a player comes
 * into range, leave with DROP when the player moves away, and change with DELTA. The client keeps
 * only marks of its own level and forgets them on a new level or after a disconnect. Visibility
 * follows the view distance, capped at seven chunks, plus nearby wearers. The update codec keeps
 * marks within the wire's precision and rejects bad input. The helpers place marks straight
 * through PaintStore.impact, and the tests compare id sets between the server store and the
 * client.
 */
package dev.ixdatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SyncTest {
    /**
     * A set, so comparisons ignore order and count each id once.
     */
    private static Set<Long> ids(List<PaintMark> marks) {
        return marks.stream().map(PaintMark::id).collect(Collectors.toSet());
    }

    /**
     * Ids of the marks the client holds at this moment.
     */
    private static Set<Long> client() throws Exception {
        return ids(Example.clientMarks());
    }

    /**
     * Operation codes of the payloads received after the first seen ones; taking the count just
     * before an action isolates that action's packets. Every payload is cast to
     * PaintPackets.Update, so a payload of another type ends the test with a ClassCastException.
     */
    private static List<Integer> operationsSince(Example.World world, int seen) {
        List<?> received = world.player.connection.receivedPayloads();
        return received.subList(seen, received.size()).stream().map(update -> ((PaintPackets.Update) update).operation()).toList();
    }

    /**
     * Places stone first so the impact has a block under it, then lands one drop at the top face's
     * centre (block centre plus half a block up, normal +y) and returns the id of the first mark
     * on that block.
     */
    private static long paintAt(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.STONE.defaultBlockState());
        PaintStore.impact(level, new SprayPhysics.Impact(pos, null, Vec3.atCenterOf(pos).add(0, 0.5, 0), new Vec3(0, 1, 0), new Vec3(1, 0, 0),
            0xFF, 0.3F, 0.02F, 1.0F, 7L, SprayPhysics.Material.STONE));
        return PaintStore.get(level).marksAt(pos).get(0).id();
    }

    /**
     * Lands one drop on the entity, a block above its feet and 0.3 along x, facing +x, and returns
     * how many marks the whole store holds according to its saved NBT.
     */
    private static long wear(ServerLevel level, Entity entity) {
        PaintStore.impact(level, new SprayPhysics.Impact(null, entity, entity.position().add(0.3, 1, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
            0xFF, 0.3F, 0.02F, 1.0F, 7L, SprayPhysics.Material.ENTITY));
        return PaintStore.get(level).writeNbt().getListOrEmpty("marks").size();
    }

    @Test
    void walkingAwayDropsThePaintAndComingBackSendsItAfresh() throws Exception {
        Example.World world = Play.world();
        ServerPlayer stranger = new ServerPlayer();
        stranger.setPos(1.5, 64, 1.5);
        world.level.addFreshEntity(stranger);
        // The aim point is at x 0.0, on the line between two blocks.
        world.spray(IxdaTia.SPRAY_CAN.withColor(DyeColor.RED), new Vec3(0.0, 65.5, Example.WALL_Z), 6);
        Set<Long> painted = ids(Example.wallMarks(world.level));
        assertEquals(painted, client());

        int seen = world.player.connection.receivedPayloads().size();
        // The player moves 200 blocks along x, well past the seven-chunk cap of 112 blocks.
        world.player.setPos(200.5, 64.0, 0.5);
        world.tick(3);
        // Each update names a single target, so two DROPs mean the marks sat on two targets;
        // coming back likewise gives two SNAPSHOTs.
        assertEquals(List.of(PaintPackets.DROP, PaintPackets.DROP), operationsSince(world, seen));
        assertTrue(client().isEmpty());

        seen = world.player.connection.receivedPayloads().size();
        world.player.setPos(0.5, 64.0, 2.5);
        world.tick(3);
        assertEquals(List.of(PaintPackets.SNAPSHOT, PaintPackets.SNAPSHOT), operationsSince(world, seen));
        assertEquals(painted, client());

        seen = world.player.connection.receivedPayloads().size();
        // One tick with the cloth at x 0.1 wipes part of the paint and is sent as a DELTA;
        // afterwards the client must hold exactly the marks that are left.
        world.spray(IxdaTia.CLEANING_CLOTH.getDefaultInstance(), new Vec3(0.1, 65.5, Example.WALL_Z), 1);
        assertTrue(operationsSince(world, seen).contains(PaintPackets.DELTA));
        Set<Long> left = ids(Example.wallMarks(world.level));
        assertTrue(left.size() < painted.size());
        assertEquals(left, client());
    }

    @Test
    void theClientIgnoresOtherLevelsAndForgetsOnANewLevelOrDisconnect() throws Exception {
        Example.World world = Play.world();
        ServerLevel nether = world.server.getLevel(Level.NETHER);
        ServerPlayer inNether = new ServerPlayer();
        // This second connection feeds the same client, so nether marks do arrive there and the
        // client has to filter them by level.
        inNether.connection = new ClientPacketListener(world.client);
        nether.addFreshEntity(inNether);
        paintAt(nether, new BlockPos(0, 10, 0));
        long mark = paintAt(world.level, new BlockPos(0, 60, 0));
        world.tick(3);
        assertFalse(inNether.connection.receivedPayloads().isEmpty());
        // The nether packets arrived, yet the client shows only the overworld mark.
        assertEquals(List.of(new BlockPos(0, 60, 0)), Example.clientMarks().stream().map(PaintMark::block).toList());

        // A replaced client level counts as a new level; one tick is enough to clear the marks.
        world.client.level = new ClientLevel(world.level);
        world.tick(1);
        assertTrue(client().isEmpty());

        // Going to the nether and back again has to resend the overworld marks as a fresh
        // snapshot.
        world.player.changeDimension(nether);
        world.player.changeDimension(world.level);
        world.tick(3);
        assertEquals(Set.of(mark), client());
        world.player.connection.disconnect();
        // A disconnect alone keeps the marks; they are cleared only on the client's next tick.
        assertEquals(Set.of(mark), client());
        world.client.tick();
        assertTrue(client().isEmpty());
    }

    @Test
    void visibilityFollowsTheViewDistanceCappedAtSevenChunksAndNearbyEntities() throws Exception {
        Example.World world = Play.world();
        // Block x 112 is in chunk 7 and block x 128 in chunk 8, one chunk beyond the cap.
        long seventh = paintAt(world.level, new BlockPos(7 * 16, 60, 0));
        paintAt(world.level, new BlockPos(8 * 16, 60, 0));
        LivingEntity near = new LivingEntity(0.6F, 1.8F);
        // The near entity is at x 60.5 and the far one at x 70.5, so the entity range ends
        // somewhere between them.
        near.setPos(60.5, 64, 0.5);
        LivingEntity far = new LivingEntity(0.6F, 1.8F);
        far.setPos(70.5, 64, 0.5);
        world.level.addFreshEntity(near);
        world.level.addFreshEntity(far);
        wear(world.level, near);
        wear(world.level, far);
        wear(world.level, world.player);
        world.tick(3);
        Set<UUID> wearers = Example.clientMarks().stream().map(PaintMark::entity).filter(java.util.Objects::nonNull).collect(Collectors.toSet());
        assertEquals(Set.of(near.getUUID(), world.player.getUUID()), wearers);
        assertTrue(client().contains(seventh));
        // Three marks: the chunk-7 block mark and the marks worn by near and by the player; the
        // chunk-8 mark and far's mark stay off the client.
        assertEquals(3, client().size());

        // A view distance of 6 now lies below the cap, so chunk 7 falls out of view.
        world.server.getPlayerList().setViewDistance(6);
        world.tick(3);
        assertFalse(client().contains(seventh));
    }

    /**
     * Encodes into a fresh buffer and decodes from the same one, so anything the wire format drops
     * or rounds shows in the result.
     */
    private static PaintPackets.Update roundTrip(PaintPackets.Update update) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        PaintPackets.Update.CODEC.encode(buf, update);
        return PaintPackets.Update.CODEC.decode(buf);
    }

    @Test
    void theCodecKeepsMarksWithinTheWiresPrecisionAndRejectsBadUpdates() {
        PaintMark mark = new PaintMark(300L, new BlockPos(-5, 70, 1234), null, new Vec3(0.123456789, 0.5, 0.25), new Vec3(0.6, 0.8, 0),
            new Vec3(0, 0, 1), 0xAB123456, 0.5F, 0.07F, 1.5F, 99L, 140L, -8L, 42, true, true);
        PaintPackets.Target target = new PaintPackets.Target(mark.block().asLong(), null);
        PaintPackets.Update delta = roundTrip(new PaintPackets.Update(IxdaTia.id("x"), PaintPackets.DELTA, target,
            List.of(new PaintPackets.Change(300L, mark), new PaintPackets.Change(301L, null))));
        PaintMark read = delta.changes().get(0).mark();
        // The colour loses its top byte (0xAB123456 reads back as 0x123456), and opacity is sent
        // in 255 steps: 0.5 * 255 = 127.5 rounds to 128, so it reads back as 128/255.
        assertEquals(List.of(300L, mark.block(), 0x123456, 128 / 255F, 0.07F, 1.5F, 99L, 140L, -8L, 42, true, true),
            List.of(read.id(), read.block(), read.color(), read.opacity(), read.radius(), read.stretch(), read.wetUntil(), read.expiresAt(),
                read.seed(), read.stateId(), read.fluid(), read.refractive()));
        // The point travels as a float, so it comes back as the float nearest 0.123456789.
        assertEquals((float) 0.123456789, read.point().x, 0);
        // The normal is packed more coarsely, so it only has to be within 0.01 of the original.
        assertEquals(0, read.normal().distanceTo(mark.normal()), 0.01);
        // A change with a null mark survives as a removal of id 301.
        assertEquals(new PaintPackets.Change(301L, null), delta.changes().get(1));

        UUID wearer = UUID.randomUUID();
        PaintMark worn = new PaintMark(5L, null, wearer, Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 1, 0), 0xFF, 1F, 0.1F, 1F, 0L, 0L, 0L, 0, false, false);
        PaintPackets.Update snapshot = roundTrip(new PaintPackets.Update(IxdaTia.id("x"), PaintPackets.SNAPSHOT, new PaintPackets.Target(9L, wearer),
            List.of(new PaintPackets.Change(5L, worn))));
        // An entity target is written without its block: the 9 reads back as 0 while the wearer
        // UUID is kept.
        assertEquals(new PaintPackets.Target(0L, wearer), snapshot.target());
        assertEquals(wearer, snapshot.changes().get(0).mark().entity());
        // DROP writes no changes, so the one passed in reads back as an empty list.
        assertEquals(List.of(), roundTrip(new PaintPackets.Update(IxdaTia.id("x"), PaintPackets.DROP, target, List.of(new PaintPackets.Change(1L, null)))).changes());

        // Operation 3 is not one of the known codes, so decoding fails.
        assertThrows(DecoderException.class, () -> roundTrip(new PaintPackets.Update(IxdaTia.id("x"), 3, target, List.of())));
        RegistryFriendlyByteBuf tooMany = new RegistryFriendlyByteBuf(Unpooled.buffer());
        tooMany.writeIdentifier(IxdaTia.id("x"));
        tooMany.writeByte(PaintPackets.DELTA);
        target.write(tooMany);
        // A declared count of 8193 is refused before any change is read; the buffer holds nothing
        // after the count.
        tooMany.writeVarInt(8193);
        assertThrows(DecoderException.class, () -> PaintPackets.Update.CODEC.decode(tooMany));
    }
}
