/*
 * Tests how paint marks last. They are wiped when a block is replaced, follow an entity to another
 * level, are removed with it, and are resent to the client. Lasting marks are saved, fluid marks
 * are not, and old files are migrated. Loading keeps the id counter above every mark and applies
 * the per-wearer cap. Each test starts from its own fresh world or server, and most tests check
 * the store through writeNbt, the same data that gets saved.
 */
package dev.ixdatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LifecycleTest {
    /**
     * The wall block at (0, 65, 6), in the middle of the wall.
     */
    private static final BlockPos WALL_BLOCK = new BlockPos(0, 65, Example.WALL_Z);

    /**
     * Each mark sits 1/18 higher than the previous one, offset by a quarter step, so no two marks
     * share a cell and none of them merge.
     */
    private static void wear(ServerLevel level, Entity entity, int marks) {
        for (int i = 0; i < marks; i++) {
            PaintStore.impact(level, new SprayPhysics.Impact(null, entity, entity.position().add(-0.3, (i + 0.25) / 18, 0), new Vec3(-1, 0, 0),
                new Vec3(0, 0, 1), 0x3366CC, 0.3F, 0.02F, 1.0F, 7L, SprayPhysics.Material.ENTITY));
        }
    }

    /**
     * Selects the saved marks whose "entity" string equals the entity's UUID; a mark with no
     * "entity" key reads as "" and never matches.
     */
    private static Set<Long> wornIds(ServerLevel level, Entity entity) {
        ListTag saved = PaintStore.get(level).writeNbt().getListOrEmpty("marks");
        Set<Long> ids = new java.util.HashSet<>();
        for (int i = 0; i < saved.size(); i++) {
            saved.getCompound(i).filter(mark -> mark.getStringOr("entity", "").equals(entity.getUUID().toString())).ifPresent(mark -> ids.add(mark.getLongOr("id", 0)));
        }
        return ids;
    }

    @Test
    void replacingABlockWipesItsMarksButAStateChangeKeepsThem() throws Exception {
        Example.World world = Play.world();
        // Aiming at x = 0.0, the border between blocks -1 and 0, paints both blocks, so the west
        // neighbour has marks to compare against later.
        world.spray(IxdaTia.SPRAY_CAN.withColor(DyeColor.RED), new Vec3(0.0, 65.5, Example.WALL_Z), 6);
        int left = PaintStore.get(world.level).marksAt(WALL_BLOCK.west()).size();
        assertTrue(left > 0);
        int marks = PaintStore.get(world.level).marksAt(WALL_BLOCK).size();
        assertTrue(marks > 0);
        // The same block in a different state keeps its marks, as the next check shows.
        world.level.setBlock(WALL_BLOCK, Blocks.STONE.state(1));
        assertEquals(marks, PaintStore.get(world.level).marksAt(WALL_BLOCK).size());
        world.level.setBlock(WALL_BLOCK, Blocks.OAK_PLANKS.defaultBlockState());
        assertTrue(PaintStore.get(world.level).marksAt(WALL_BLOCK).isEmpty());
        // Replacing the block wipes only that block's marks; its west neighbour keeps its count.
        assertEquals(left, PaintStore.get(world.level).marksAt(WALL_BLOCK.west()).size());
    }

    @Test
    void wornMarksFollowTheEntityToAnotherLevelAndGoWhenItIsDestroyed() throws Exception {
        Example.World world = Play.world();
        ServerLevel nether = world.server.getLevel(Level.NETHER);
        // This block mark takes the nether store's first id, so the three marks that move in are
        // renumbered to 2, 3 and 4.
        PaintStore.impact(nether, new SprayPhysics.Impact(new BlockPos(0, 0, 0), null, new Vec3(0.5, 1, 0.5), new Vec3(0, 1, 0),
            new Vec3(1, 0, 0), 0xFF, 0.3F, 0.02F, 1.0F, 7L, SprayPhysics.Material.STONE));
        LivingEntity entity = new LivingEntity(0.6F, 1.8F);
        entity.setPos(0.5, 64.0, 3.0);
        world.level.addFreshEntity(entity);
        wear(world.level, entity, 3);
        Set<Long> before = wornIds(world.level, entity);

        entity.changeDimension(nether);
        assertTrue(wornIds(world.level, entity).isEmpty());
        Set<Long> after = wornIds(nether, entity);
        assertEquals(3, after.size());
        assertEquals(Set.of(2L, 3L, 4L), after);
        // Renumbering means the ids in the new level differ from the ones the marks had before.
        assertFalse(after.equals(before));

        // Removing the entity as killed drops every mark it wears in its current level.
        entity.remove(Entity.RemovalReason.KILLED);
        assertTrue(wornIds(nether, entity).isEmpty());
    }

    @Test
    void aPaintedPlayerChangingLevelIsSentItsMarksAfresh() throws Exception {
        Example.World world = Play.world();
        ServerLevel nether = world.server.getLevel(Level.NETHER);
        wear(world.level, world.player, 2);
        world.tick(3);
        int received = world.player.connection.receivedPayloads().size();
        assertTrue(received > 0);

        // The server moves the player, and the test swaps the client level to match before the
        // next ticks.
        world.player.changeDimension(nether);
        world.client.level = new ClientLevel(nether);
        world.tick(3);
        assertTrue(world.player.connection.receivedPayloads().size() > received);
        // After the move, the client holds exactly the marks the player wears in the nether, no
        // more and no fewer.
        assertEquals(wornIds(nether, world.player), Example.clientMarks().stream().map(PaintMark::id).collect(Collectors.toSet()));
    }

    @Test
    void lastingMarksSurviveARestartWithNewIdsAboveAndFluidMarksDoNot() throws Exception {
        Example.World world = Play.world();
        world.spray(IxdaTia.SPRAY_CAN.withColor(DyeColor.RED), Play.WALL, 4);
        // Aiming at y 63.85 over the pool hits the water surface, so these marks are fluid marks.
        world.spray(IxdaTia.SPRAY_CAN.withColor(DyeColor.RED), new Vec3(0.5, 63.85, -2.5), 2);
        List<PaintMark> lasting = Example.wallMarks(world.level);
        assertFalse(Example.marks(world.level, new BlockPos(-2, 63, -4), new BlockPos(2, 63, -2)).isEmpty());
        world.server.saveAll();

        Path folder = world.server.getWorldPath(LevelResource.ROOT);
        // A second server is opened on the same folder; this stands in for a restart.
        ServerLevel restarted = new MinecraftServer(folder, 8).overworld();
        // Saved as floats, so compare what survives exactly.
        java.util.function.Function<PaintMark, List<Object>> kept = mark -> List.of(mark.id(), mark.block(), mark.color(), mark.opacity(), mark.wetUntil());
        assertEquals(lasting.stream().map(kept).collect(Collectors.toSet()),
            Example.wallMarks(restarted).stream().map(kept).collect(Collectors.toSet()));
        // Fluid marks are not kept across the restart.
        assertTrue(Example.marks(restarted, new BlockPos(-2, 63, -4), new BlockPos(2, 63, -2)).isEmpty());
        // Chunk (0, 0) holds block (8, 64, 8) and has to be loaded before setBlock.
        restarted.getChunkSource().load(0, 0);
        restarted.setBlock(new BlockPos(8, 64, 8), Blocks.STONE.defaultBlockState());
        PaintStore.impact(restarted, new SprayPhysics.Impact(new BlockPos(8, 64, 8), null, new Vec3(8.5, 65, 8.5), new Vec3(0, 1, 0),
            new Vec3(1, 0, 0), 0xFF, 0.3F, 0.02F, 1.0F, 7L, SprayPhysics.Material.STONE));
        long newest = PaintStore.get(restarted).marksAt(new BlockPos(8, 64, 8)).get(0).id();
        // The first mark placed after the restart gets an id above every loaded id, so the id
        // counter is restored along with the marks.
        assertTrue(lasting.stream().allMatch(mark -> mark.id() < newest));
    }

    /** Writes the older standalone file, gzip NBT with the marks under "data". */
    private static void legacy(Path file, CompoundTag data) throws Exception {
        Files.createDirectories(file.getParent());
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        NbtIo.writeCompressed(root, file);
    }

    /**
     * Builds store data with an explicit next_id and one mark per id on block (1, 2, 3), each
     * placed by its id (px = id / 36); for example, marks(-4, 3, 11) gives next_id -4 and marks 3
     * and 11.
     */
    private static CompoundTag marks(long nextId, long... ids) {
        CompoundTag data = new CompoundTag();
        ListTag list = new ListTag();
        for (long id : ids) {
            CompoundTag mark = new CompoundTag();
            mark.putLong("id", id);
            mark.putLong("block", new BlockPos(1, 2, 3).asLong());
            mark.putFloat("px", id / 36F);
            mark.putFloat("nz", -1F);
            list.add(mark);
        }
        data.putLong("next_id", nextId);
        data.put("marks", list);
        return data;
    }

    private static Set<Long> ids(ServerLevel level) {
        return PaintStore.get(level).marksAt(new BlockPos(1, 2, 3)).stream().map(PaintMark::id).collect(Collectors.toSet());
    }

    @Test
    void theOlderFileIsMigratedOnceFromTheCurrentFolderFirstThenTheLegacyOne() throws Exception {
        Path root = Files.createTempDirectory("legacy-world");
        // The nether has files in both the older DIM-1 folder and the current dimensions folder;
        // the current one wins and gives mark 7.
        legacy(root.resolve("DIM-1/data/spray_paint.dat"), marks(1, 5));
        legacy(root.resolve("dimensions/minecraft/the_nether/data/spray_paint.dat"), marks(1, 7));
        legacy(root.resolve("DIM1/data/spray_paint.dat"), marks(1, 9));
        MinecraftServer server = new MinecraftServer(root, 8);
        assertEquals(Set.of(7L), ids(server.getLevel(Level.NETHER)));
        // The end has only the DIM1 file, so it loads mark 9.
        assertEquals(Set.of(9L), ids(server.getLevel(Level.END)));
        server.saveAll();

        // Read once: the saved data wins over the file from then on.
        Files.write(root.resolve("DIM1/data/spray_paint.dat"), new byte[] {1, 2, 3});
        assertEquals(Set.of(9L), ids(new MinecraftServer(root, 8).getLevel(Level.END)));

        // An unreadable file leaves an empty store.
        Files.createDirectories(root.resolve("data"));
        Files.write(root.resolve("data/spray_paint.dat"), new byte[] {1, 2, 3});
        // An unreadable file with no saved data behind it gives an empty store and does not make
        // the load fail.
        assertTrue(PaintStore.get(new MinecraftServer(root, 8).overworld()).writeNbt().getListOrEmpty("marks").size() == 0);
    }

    @Test
    void loadingKeepsIdsAboveEveryMarkAndTheBucketCaps() throws Exception {
        // next_id -4 is below the highest id 11, so loading raises it to 11 + 1 = 12.
        PaintStore store = PaintStore.readNbt(marks(-4, 3, 11));
        assertEquals(12L, store.writeNbt().getLongOr("next_id", 0));
        // With no marks, a negative next_id is raised to 1.
        assertEquals(1L, PaintStore.readNbt(marks(-4)).writeNbt().getLongOr("next_id", 0));

        CompoundTag data = new CompoundTag();
        ListTag list = new ListTag();
        java.util.UUID wearer = java.util.UUID.randomUUID();
        // 200 marks on a single wearer, each 1/18 higher than the last, so none of them merge.
        for (int i = 0; i < 200; i++) {
            CompoundTag mark = new CompoundTag();
            mark.putLong("id", i + 1);
            mark.putString("entity", wearer.toString());
            mark.putFloat("py", i / 18F);
            list.add(mark);
        }
        data.put("marks", list);
        // Loading applies the cap of 192 marks per wearer, leaving 192 of the 200.
        assertEquals(192, PaintStore.readNbt(data).writeNbt().getListOrEmpty("marks").size());
    }
}
