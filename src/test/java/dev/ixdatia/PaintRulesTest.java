/*
 * Tests the paint rules. It covers cleaning near the aim and on entities, wet and dry blending,
 * refractive layers, grouping by cell, face and layer, paint running down a face, drift on flowing
 * water, the store caps, the material each block gives, and nozzle spread. The helpers paint
 * straight through PaintStore.impact and bypass the spray can, so colours and amounts are exact.
 * Tests that spray go through the example world and tick it so the physics runs. Worn marks are
 * read from the store's saved NBT, whose positions are relative to the wearer.
 */
package dev.ixdatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PaintRulesTest {
    /**
     * NORTH is the normal of the wall's face toward the player, who stands at a smaller z.
     */
    private static final Vec3 NORTH = new Vec3(0, 0, -1);
    private static final Vec3 UP = new Vec3(0, 1, 0);
    private static final BlockPos WALL_BLOCK = new BlockPos(0, 65, Example.WALL_Z);

    /**
     * Only the UP constant itself, compared by reference, on a block at y 63 picks WATER; every
     * other call paints stone.
     */
    private static void paint(ServerLevel level, BlockPos block, Vec3 point, Vec3 normal, int color, float amount, float radius, boolean refractive) {
        PaintStore.impact(level, new SprayPhysics.Impact(block, null, point, normal, new Vec3(1, 0, 0), color, amount, radius, 1.0F, 7L,
            normal == UP && block.getY() == 63 ? SprayPhysics.Material.WATER : SprayPhysics.Material.STONE, refractive));
    }

    /**
     * The block is the one that contains the point on the wall plane z = 6.
     */
    private static void paintWall(ServerLevel level, double x, double y, int color, float amount, float radius, boolean refractive) {
        paint(level, BlockPos.containing(x, y, Example.WALL_Z), new Vec3(x, y, Example.WALL_Z), NORTH, color, amount, radius, refractive);
    }

    /** The marks an entity wears, as the store saves them. */
    private static List<CompoundTag> worn(ServerLevel level, Entity entity) {
        ListTag saved = PaintStore.get(level).writeNbt().getListOrEmpty("marks");
        List<CompoundTag> marks = new java.util.ArrayList<>();
        for (int i = 0; i < saved.size(); i++) saved.getCompound(i).filter(mark -> mark.getStringOr("entity", "").equals(entity.getUUID().toString())).ifPresent(marks::add);
        return marks;
    }

    /**
     * px, py and pz are stored relative to the wearer's position, so adding that position gives
     * the world point.
     */
    private static Vec3 wornPoint(CompoundTag mark, Entity entity) {
        return entity.position().add(mark.getFloatOr("px", 0), mark.getFloatOr("py", 0), mark.getFloatOr("pz", 0));
    }

    @Test
    void clothWipesMarksNearItsAimAcrossTheChunkSeamAndOnEntities() throws Exception {
        Example.World world = Play.world();
        ItemStack wide = IxdaTia.SPRAY_CAN.withColor(DyeColor.RED);
        // Nozzle 2 is the wide nozzle, which spreads the paint across the chunk border at x = 0.
        CustomData.update(DataComponents.CUSTOM_DATA, wide, tag -> tag.putInt("Nozzle", 2));
        Vec3 aim = new Vec3(0.1, 65.5, Example.WALL_Z);
        world.spray(wide, aim, 8);
        List<PaintMark> before = Example.wallMarks(world.level);
        assertTrue(before.stream().anyMatch(m -> m.block().getX() < 0 && Play.at(m).distanceTo(aim) < 0.5));
        long far = before.stream().filter(m -> Play.at(m).distanceTo(aim) > 0.6).count();
        assertTrue(far > 0);

        // The cloth reaches as far as the player reaches blocks.
        world.player.setPos(0.5, 64.0, 2.5);
        // spray drives the cloth's use the same way it drives the can's.
        world.spray(IxdaTia.CLEANING_CLOTH.getDefaultInstance(), aim, 1);
        List<PaintMark> after = Example.wallMarks(world.level);
        // Nothing is left within 0.52 of the aim, while every mark beyond 0.6 keeps its place.
        assertTrue(after.stream().noneMatch(m -> Play.at(m).distanceTo(aim) < 0.52));
        assertEquals(far, after.stream().filter(m -> Play.at(m).distanceTo(aim) > 0.6).count());

        LivingEntity target = new LivingEntity(0.6F, 1.8F);
        target.setPos(0.5, 64.0, 3.0);
        world.level.addFreshEntity(target);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, IxdaTia.SPRAY_CAN.withColor(DyeColor.RED));
        world.player.lookAt(new Vec3(0.5, 65.0, 3.0));
        // The can is used on the entity instead of a block, so its marks are worn.
        world.player.interactOn(target, InteractionHand.MAIN_HAND);
        world.tick(6);
        world.player.releaseUsingItem();
        world.tick(20);
        assertFalse(worn(world.level, target).isEmpty());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, IxdaTia.CLEANING_CLOTH.getDefaultInstance());
        // The cloth's hit point is traced before the use, from the same eyes and with the same
        // reach.
        Vec3 hit = SprayPhysics.trace(world.level, world.player, 4.5).point();
        world.player.interactOn(target, InteractionHand.MAIN_HAND);
        assertTrue(worn(world.level, target).stream().noneMatch(m -> wornPoint(m, target).distanceTo(hit) < 0.52));
    }

    @Test
    void wetPaintBlendsDarkerDryPaintMixesAndRefractionTakesTheNewColour() throws Exception {
        Example.World world = Play.world();
        // The expected opacity 0.7 fits 1 − (1 − 0.5)(1 − 0.4); the wet blend's colour is checked
        // against its exact value.
        paintWall(world.level, 0.5, 65.5, 0xFFFFFF, 0.5F, 0.02F, false);
        paintWall(world.level, 0.5, 65.5, 0x000000, 0.4F, 0.02F, false);
        PaintMark wet = PaintStore.get(world.level).marksAt(WALL_BLOCK).get(0);
        assertEquals(0x575757, wet.color());
        assertEquals(0.7F, wet.opacity(), 1e-6);

        // 90 ticks let the mark dry; the next coat then mixes in dry and keeps the mark's id.
        world.tick(90);
        paintWall(world.level, 0.5, 65.5, 0x000000, 0.4F, 0.02F, false);
        PaintMark dry = PaintStore.get(world.level).marksAt(WALL_BLOCK).get(0);
        assertEquals(0x2D2D2D, dry.color());
        // Again 1 − (1 − 0.7)(1 − 0.4) = 0.82.
        assertEquals(0.82F, dry.opacity(), 1e-6);
        assertEquals(wet.id(), dry.id());

        // The first refractive coat starts a second layer; the second coat merges into that layer,
        // takes the new colour, and 1 − 0.5 · 0.5 gives 0.75.
        paintWall(world.level, 0.5, 65.5, 0x112233, 0.5F, 0.02F, true);
        paintWall(world.level, 0.5, 65.5, 0x445566, 0.5F, 0.02F, true);
        List<PaintMark> layers = PaintStore.get(world.level).marksAt(WALL_BLOCK);
        assertEquals(2, layers.size());
        assertEquals(0x445566, layers.get(1).color());
        assertEquals(0.75F, layers.get(1).opacity(), 1e-6);
    }

    @Test
    void marksGroupByCellFaceAndLayer() throws Exception {
        Example.World world = Play.world();
        // With 18 cells to a block side, x 0.50 and 0.51 (9.0 and 9.18 cells) share a cell, while
        // 0.56 (10.08) is a new one; the top face and the refractive layer each add one more,
        // giving 4 marks.
        paintWall(world.level, 0.50, 65.5, 0xFF0000, 0.3F, 0.02F, false);
        paintWall(world.level, 0.51, 65.5, 0xFF0000, 0.3F, 0.02F, false);
        assertEquals(1, PaintStore.get(world.level).marksAt(WALL_BLOCK).size());
        paintWall(world.level, 0.56, 65.5, 0xFF0000, 0.3F, 0.02F, false);
        paint(world.level, WALL_BLOCK, new Vec3(0.56, 65.5, Example.WALL_Z), UP, 0xFF0000, 0.3F, 0.02F, false);
        paintWall(world.level, 0.56, 65.5, 0xFF0000, 0.3F, 0.02F, true);
        assertEquals(4, PaintStore.get(world.level).marksAt(WALL_BLOCK).size());
    }

    @Test
    void heavyPaintRunsDownTheFaceAndStopsAtTheEdgeOrAProtectedBlock() throws Exception {
        Example.World world = Play.world();
        // Three heavy coats at y 64.35 on the lowest wall block run downward within 60 ticks but
        // stop at the block's bottom edge, y 64.
        for (int i = 0; i < 3; i++) paintWall(world.level, 0.5, 64.35, 0x3366CC, 0.7F, 0.06F, false);
        world.tick(60);
        List<PaintMark> marks = Example.wallMarks(world.level);
        assertTrue(marks.size() > 1);
        assertTrue(marks.stream().anyMatch(m -> Play.at(m).y < 64.3));
        assertTrue(marks.stream().allMatch(m -> Play.at(m).y >= 64.0));

        world.level.protect(new AABB(new BlockPos(1, 64, Example.WALL_Z)));
        for (int i = 0; i < 3; i++) {
            // This impact passes the player, and the block below the painted one is protected.
            PaintStore.impact(world.level, world.player, new SprayPhysics.Impact(new BlockPos(1, 65, Example.WALL_Z), null,
                new Vec3(1.5, 65.1, Example.WALL_Z), NORTH, new Vec3(1, 0, 0), 0x3366CC, 0.7F, 0.06F, 1.0F, 7L, SprayPhysics.Material.STONE));
        }
        world.tick(60);
        assertTrue(PaintStore.get(world.level).marksAt(new BlockPos(1, 65, Example.WALL_Z)).size() > 1);
        // The run stops above the protected block and leaves it clean.
        assertTrue(PaintStore.get(world.level).marksAt(new BlockPos(1, 64, Example.WALL_Z)).isEmpty());
    }

    @Test
    void paintOnFlowingWaterDriftsWithTheFlowOnTheSurfaceAndExpires() throws Exception {
        Example.World world = Play.world();
        for (int x = -2; x <= 2; x++) {
            world.level.setBlock(new BlockPos(x, 63, -4), Blocks.STONE.defaultBlockState());
            world.level.setBlock(new BlockPos(x, 63, -2), Blocks.STONE.defaultBlockState());
            // The water states rise from 0 to 4 along x between two stone rows, so the surface
            // flows along x and a painted mark's x should grow.
            world.level.setBlock(new BlockPos(x, 63, -3), Blocks.WATER.state(x + 2));
        }
        world.spray(IxdaTia.SPRAY_CAN.withColor(DyeColor.BLUE), new Vec3(-0.5, 63.6, -2.5), 3);
        Map<Long, Double> placed = new HashMap<>();
        for (PaintMark mark : Example.marks(world.level, new BlockPos(-2, 63, -3), new BlockPos(2, 63, -3))) {
            assertTrue(mark.fluid());
            placed.put(mark.id(), Play.at(mark).x);
        }
        assertFalse(placed.isEmpty());
        world.tick(6);
        List<PaintMark> drifted = Example.marks(world.level, new BlockPos(-2, 63, -3), new BlockPos(2, 63, -3));
        assertFalse(drifted.isEmpty());
        for (PaintMark mark : drifted) {
            assertTrue(Play.at(mark).x > placed.get(mark.id()));
            // A drifted mark stays on the surface: its y equals the fluid height at its x and z.
            assertEquals(SprayPhysics.fluidHeight(world.level, mark.block(), Play.at(mark).x, Play.at(mark).z), Play.at(mark).y, 1e-6);
        }
        // 60 more ticks let the fluid marks expire.
        world.tick(60);
        assertTrue(Example.marks(world.level, new BlockPos(-2, 63, -3), new BlockPos(2, 63, -3)).isEmpty());
    }

    @Test
    void capsHoldForChunksFluidsAndEntities() throws Exception {
        Example.World world = Play.world();
        ServerLevel level = world.level;
        // One fluid mark, then lasting marks until the chunk holds 8192: the next lasting mark
        // evicts the fluid mark before any lasting one.
        level.setBlock(new BlockPos(5, 63, 5), Blocks.WATER.defaultBlockState());
        paint(level, new BlockPos(5, 63, 5), new Vec3(5.5, 63.85, 5.5), UP, 0xFF, 0.3F, 0.02F, false);
        for (int x = 0; x < 16; x++) for (int y = 70; y < 72; y++) level.setBlock(new BlockPos(x, y, 8), Blocks.STONE.defaultBlockState());
        int painted = 0;
        outer:
        for (int x = 0; x < 16; x++) for (int y = 70; y < 72; y++) for (int i = 0; i < 18; i++) for (int j = 0; j < 18; j++) {
            // The check runs before each paint, so exactly 8192 marks are placed.
            if (painted++ == 8192) break outer;
            paint(level, new BlockPos(x, y, 8), new Vec3(x + (i + 0.25) / 18, y + (j + 0.25) / 18, 8), NORTH, 0xFF, 0.3F, 0.02F, false);
        }
        assertTrue(PaintStore.get(level).marksAt(new BlockPos(5, 63, 5)).isEmpty());
        assertEquals(8192, Example.marks(level, new BlockPos(0, 70, 8), new BlockPos(15, 71, 8)).size());
        assertEquals(324, PaintStore.get(level).marksAt(new BlockPos(0, 70, 8)).size());
        // One more mark evicts the oldest and the full wall goes before the next sync: the 8193
        // changes reach the client as a snapshot.
        world.tick(3);
        level.setBlock(new BlockPos(3, 72, 8), Blocks.STONE.defaultBlockState());
        paint(level, new BlockPos(3, 72, 8), new Vec3(3.5, 72.5, 8), NORTH, 0xFF, 0.3F, 0.02F, false);
        for (int x = 0; x < 16; x++) for (int y = 70; y < 72; y++) level.setBlock(new BlockPos(x, y, 8), Blocks.AIR.defaultBlockState());
        world.tick(3);
        assertEquals(PaintStore.get(level).marksAt(new BlockPos(3, 72, 8)).stream().map(PaintMark::id).toList(), Example.clientMarks().stream().map(PaintMark::id).toList());

        // At most 768 fluid marks in all.
        for (int x = -2; x <= 2; x++) for (int i = 0; i < 18; i++) for (int j = 0; j < 18; j++) {
            paint(level, new BlockPos(x, 63, -12), new Vec3(x + (i + 0.25) / 18, 63.85, -12 + (j + 0.25) / 18), UP, 0xFF, 0.3F, 0.02F, false);
        }
        assertEquals(768, Example.marks(level, new BlockPos(-2, 63, -12), new BlockPos(2, 63, -12)).size());

        // An entity wears at most 192 marks; the oldest goes first.
        LivingEntity target = new LivingEntity(0.6F, 1.8F);
        target.setPos(0.5, 64.0, 3.0);
        level.addFreshEntity(target);
        long first = 0;
        for (int i = 0; i < 193; i++) {
            // The marks go 6 to a row (i % 6) on rows i / 6, each in its own cell, so all 193 of
            // them are separate marks.
            PaintStore.impact(level, new SprayPhysics.Impact(null, target, new Vec3(0.2, 64.0 + (i / 6 + 0.25) / 18, 2.7 + (i % 6 + 0.25) / 18), new Vec3(-1, 0, 0),
                new Vec3(0, 0, 1), 0xFF, 0.3F, 0.02F, 1.0F, 7L, SprayPhysics.Material.ENTITY));
            // The first mark's id is recorded right away, while it is the wearer's only mark.
            if (i == 0) first = worn(level, target).get(0).getLongOr("id", 0);
        }
        List<CompoundTag> worn = worn(level, target);
        assertEquals(192, worn.size());
        long evicted = first;
        assertTrue(worn.stream().noneMatch(mark -> mark.getLongOr("id", 0) == evicted));
    }

    @Test
    void materialFollowsTheBlockAndTheFluid() throws Exception {
        Example.World world = Play.world();
        // Each block is placed in turn at (0, 64, 2) and traced from the player's eyes; the assert
        // message names the block.
        Map<Block, SprayPhysics.Material> table = Map.of(Blocks.STONE, SprayPhysics.Material.STONE, Blocks.WHITE_WOOL, SprayPhysics.Material.FIBER,
            Blocks.OAK_PLANKS, SprayPhysics.Material.WOOD, Blocks.SAND, SprayPhysics.Material.POROUS, Blocks.GLASS, SprayPhysics.Material.SMOOTH,
            Blocks.OAK_LEAVES, SprayPhysics.Material.PLANT, Blocks.WATER, SprayPhysics.Material.WATER, Blocks.LAVA, SprayPhysics.Material.LAVA);
        table.forEach((block, material) -> {
            world.level.setBlock(new BlockPos(0, 64, 2), block.defaultBlockState());
            world.player.lookAt(new Vec3(0.5, 64.5, 2.5));
            assertEquals(material, SprayPhysics.trace(world.level, world.player, 4.5).material(), block.toString());
        });
    }

    @Test
    void theWideNozzleSpreadsWiderThanTheFineOne() throws Exception {
        assertTrue(spread(0) < 0.55);
        assertTrue(spread(2) > 0.7);
    }

    private static double spread(int nozzle) throws Exception {
        Example.World world = Play.world();
        ItemStack can = IxdaTia.SPRAY_CAN.withColor(DyeColor.RED);
        CustomData.update(DataComponents.CUSTOM_DATA, can, tag -> tag.putInt("Nozzle", nozzle));
        world.spray(can, Play.WALL, 4);
        double[] distances = Example.wallMarks(world.level).stream().mapToDouble(m -> Play.at(m).distanceTo(Play.WALL)).sorted().toArray();
        // The median distance from the aim is the upper middle one when the count is even; with no
        // marks this index is out of range.
        return distances[distances.length / 2];
    }
}
