/*
 * Renders frames on the client after spraying and checks the draws handed to the GPU. It checks
 * which mod pipeline, pass and texture each draw uses. It checks that block, fluid and refractive
 * marks lie on their surfaces and are not drawn when the viewer is far away or the block has
 * changed. It also checks that worn marks follow their entity, that the can's icon tint is right,
 * and that stopping the client frees the mod's GPU resources. Vertex positions are relative to the
 * camera, so the checks add the client player's eye position back.
 */
package dev.ixdatia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.mojang.renderpearl.api.commands.RenderPass;

import dev.ixdatia.Example;
import dev.ixdatia.IxdaTia;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Frames rendered by the stand-in after a player sprays, read back from what the GPU was given. */
class PaintDrawTest {
    /**
     * One block further along x than Play.WALL.
     */
    private static final Vec3 WALL = new Vec3(1.5, 65.5, Example.WALL_Z);

    @Test
    void blockAndFluidMarksAreDrawnOnTheirSurfacesWhileInRangeAndOnTheSameBlock() throws Exception {
        Example.World world = world();
        spray(world, IxdaTia.SPRAY_CAN.withColor(DyeColor.LIME), WALL, null);
        List<RenderPass.Draw> paint = draws(world.client.renderFrame(1), "paint");
        // A block mark gives two paint draws: the pigment with the spray texture in the opaque
        // terrain pass, then a sheen layer with its own texture.
        assertEquals(2, paint.size());
        assertEquals("Opaque terrain", paint.get(0).pass());
        assertEquals(texture(world, "spray"), paint.get(0).bindings().get("Sampler0"));
        assertEquals(texture(world, "sheen"), paint.get(1).bindings().get("Sampler0"));
        // Only the low 24 bits are compared, since the top byte of the vertex colour holds alpha.
        for (Vertex v : paint.get(0).vertices()) assertEquals(DyeColor.LIME.getFireworkColor(), v.color & 0xFFFFFF);
        onWall(world, paint.get(1).vertices());

        // Three blocks to the side, so the refractive patch lies apart from the lime paint.
        spray(world, IxdaTia.REFRACTIVE_SPRAY_CAN.getDefaultInstance(), WALL.add(-3, 0, 0), null);
        RenderPass.Draw refraction = draws(world.client.renderFrame(1), "refraction").get(0);
        assertEquals(texture(world, "spray"), refraction.bindings().get("SprayAtlas"));
        onWall(world, refraction.vertices());

        // One hundred blocks away, nothing of the paint is drawn even while looking straight at
        // it.
        world.client.player.setPos(0.5, 64, Example.WALL_Z - 100);
        world.client.player.lookAt(WALL);
        assertTrue(draws(world.client.renderFrame(1), "").isEmpty());
        look(world, WALL);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 64, Example.WALL_Z), new BlockPos(2, 67, Example.WALL_Z))) {
            // Once the blocks under the marks are replaced with sand, nothing is drawn even though
            // the player looks at the wall again.
            world.level.setBlock(pos, Blocks.SAND.defaultBlockState());
        }
        assertTrue(draws(world.client.renderFrame(1), "").isEmpty());

        BlockPos water = new BlockPos(0, 63, -3);
        spray(world, IxdaTia.SPRAY_CAN.withColor(DyeColor.BLUE), Vec3.atCenterOf(water), null);
        List<RenderPass.Draw> floating = draws(world.client.renderFrame(1), "paint");
        assertEquals("Spray paint pigment", floating.get(0).pass());
        for (Vertex v : floating.get(0).vertices()) {
            // On the water's top, which faces up and lies within the pool's blocks.
            assertTrue(v.normalY > 0.9);
            // Adding the camera back puts each vertex within 0.5 of 63.5, which is inside block
            // row 63.
            assertEquals(63.5, v.y + camera(world).y, 0.5);
        }
    }

    @Test
    void wornMarksAreDrawnOnTheEntityModelAndMoveWithIt() throws Exception {
        Example.World world = world();
        LivingEntity mob = new LivingEntity(0.6F, 1.8F);
        mob.setPos(0.5, 64, 3);
        mob.yBodyRot = 30;
        world.level.addFreshEntity(mob);
        spray(world, IxdaTia.SPRAY_CAN.withColor(DyeColor.ORANGE), new Vec3(0.5, 65, 3), mob);
        List<Vertex> before = worn(world);
        assertFalse(before.isEmpty());
        for (Vertex v : before) {
            // Undoing the camera offset, taking away the mob's position and turning by the
            // 30-degree body yaw gives model space, where the box spans -0.3 to 0.3 in x and z and
            // 0 to 1.8 in y.
            Vec3 local = new Vec3(v.x, v.y, v.z).add(camera(world)).subtract(mob.position()).yRot(30 * Mth.DEG_TO_RAD);
            // On the model's box: on its surface along one axis and within it along the others.
            double outside = Math.max(Math.max(Math.abs(local.x), Math.abs(local.z)) - 0.3, Math.max(-local.y, local.y - 1.8));
            assertEquals(0, outside, 0.001);
        }
        // The camera stays still, so a shift of exactly one in x shows the pigment moves with the
        // entity.
        mob.setPos(1.5, 64, 3);
        List<Vertex> after = worn(world);
        assertEquals(before.size(), after.size());
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).x + 1, after.get(i).x, 1e-4);
            assertEquals(before.get(i).z, after.get(i).z, 1e-4);
        }
    }

    @Test
    void theCanModelDefinitionNamesTheTintSourceThatGivesTheDyeColourWithFullAlphaAndTheRefractiveCanNone() throws Exception {
        Example.World world = world();
        ItemStack can = IxdaTia.SPRAY_CAN.withColor(DyeColor.RED);
        // Tint source 0 of the can's model, evaluated for a red can.
        int tint = world.client.getModelManager().getItemTints(IxdaTia.id("spray_can")).get(0).calculate(can, world.client.level, null);
        assertEquals(0xFF000000 | DyeColor.RED.getFireworkColor(), tint);
        // The refractive can has no dye, so its icon takes no tint.
        assertTrue(world.client.getModelManager().getItemTints(IxdaTia.id("refractive_spray_can")).isEmpty());
    }

    @Test
    void stoppingTheClientReleasesTheVertexBufferAndTheSnapshotTarget() throws Exception {
        Example.World world = world();
        spray(world, IxdaTia.REFRACTIVE_SPRAY_CAN.getDefaultInstance(), WALL, null);
        world.client.renderFrame(1);
        // The first frame with refractive paint creates both the vertex buffer and the scene
        // snapshot target.
        assertTrue(paintResources().containsAll(List.of("Spray paint decals vertices", "Spray paint scene snapshot color")));
        world.client.stop();
        assertEquals(List.of(), paintResources());
    }

    /**
     * The same setup as Play.world(), under its own temporary directory name.
     */
    private static Example.World world() throws Exception {
        Example.startMod();
        return Example.World.create(Files.createTempDirectory("paint-draw"));
    }

    /** Holds use toward the point (on the entity if given) until the drops land; the camera then looks there from the player's eyes. */
    private static void spray(Example.World world, ItemStack can, Vec3 at, Entity entity) {
        world.player.setItemInHand(InteractionHand.MAIN_HAND, can);
        world.player.lookAt(at);
        if (entity == null) world.player.useItem(InteractionHand.MAIN_HAND);
        else world.player.interactOn(entity, InteractionHand.MAIN_HAND);
        world.tick(9);
        world.player.releaseUsingItem();
        // Twenty ticks after release let drops still in flight land before anything is rendered.
        world.tick(20);
        look(world, at);
    }

    private static void look(Example.World world, Vec3 at) {
        // The client player takes the server player's position, so the camera looks from where the
        // spray was aimed.
        world.client.player.setPos(world.player.getX(), world.player.getY(), world.player.getZ());
        world.client.player.lookAt(at);
    }

    private static Vec3 camera(Example.World world) {
        return world.client.player.getEyePosition();
    }

    /** The frame's draws through the mod's pipeline of that name (any of them for ""). */
    private static List<RenderPass.Draw> draws(List<RenderPass.Draw> frame, String pipeline) {
        // Matches by prefix, so "" takes every mod pipeline and "paint" also takes any pipeline
        // whose name continues past paint.
        return frame.stream().filter(d -> d.pipeline().location().toString().startsWith("spray_paint:pipeline/" + pipeline)).toList();
    }

    private static Object texture(Example.World world, String name) {
        return world.client.getTextureManager().getTexture(IxdaTia.id("textures/paint/" + name + ".png")).getTextureView();
    }

    /** Every vertex lies on the wall's face toward the player, apart from the bias off the surface. */
    private static void onWall(Example.World world, List<Vertex> vertices) {
        assertFalse(vertices.isEmpty());
        // The vertex z plus the camera z must equal WALL_Z within 0.001, which leaves room for the
        // surface bias.
        for (Vertex v : vertices) assertEquals(Example.WALL_Z, v.z + camera(world).z, 0.001);
    }

    /** The worn pigment, drawn in its own pass after the entities. */
    private static List<Vertex> worn(Example.World world) {
        // orElseThrow fails the test when no pigment pass was drawn.
        return draws(world.client.renderFrame(1), "paint").stream().filter(d -> d.pass().equals("Spray paint pigment")).findFirst().orElseThrow().vertices();
    }

    private static List<String> paintResources() {
        // Resources still open on the device whose names start with Spray paint, which is the
        // label the mod's resources use.
        return RenderSystem.getDevice().openResources().stream().filter(name -> name.startsWith("Spray paint")).toList();
    }
}
