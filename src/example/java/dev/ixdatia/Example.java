/*
 * Starts the mod the way the loader would, builds a small world, sprays the wall, and prints what
 * the server and the client hold, followed by the paint draws of one rendered frame. startMod has
 * to run before clientMarks, because clientMarks reads the client entrypoint that startMod stores.
 * World.create loads the chunks before it places any block, and it links the server player's
 * connection to the client before it adds the player. Every spray and tick call runs a server tick
 * and then a client tick, so the client always sees the server's latest changes.
 */
package dev.ixdatia;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Plays the host's part: loads the mod as the loader would, builds a small world with a stone
 * wall and a pool of water, lets a player spray the wall, and prints the marks that the server
 * and the client hold.
 */
public final class Example {
    /** The wall stands on z = 6, x -2..2, y 64..67; the pool lies on y 63, x -2..2, z -4..-2. */
    public static final int WALL_Z = 6;

    /**
     * Set once by startMod, and also the guard that makes startMod return early on every later
     * call.
     */
    private static ModInitializer main;
    /**
     * Null until startMod runs; clientMarks reads a private field of this object reflectively.
     */
    private static ClientModInitializer client;

    private Example() {
    }

    /**
     * The mod is started before the world exists, so the entrypoints are initialised before any
     * level or item is used.
     */
    public static void main(String[] args) throws Exception {
        startMod();
        World world = World.create(Files.createTempDirectory("spray-world"));
        // The aim (0.5, 65.5, 6) is the centre of the front face of block (0, 65, 6); spray holds
        // use for 12 ticks and then runs 20 more.
        world.spray(IxdaTia.SPRAY_CAN.withColor(DyeColor.LIGHT_BLUE), new Vec3(0.5, 65.5, WALL_Z), 12);

        print("server", wallMarks(world.level));
        print("client", clientMarks());

        // One client frame, seen from the player's eyes; the paint's draws are read back.
        world.client.player.lookAt(new Vec3(0.5, 65.5, WALL_Z));
        // Only the draws whose pipeline lives in the "spray_paint" namespace are reported; every
        // other draw of the frame is skipped.
        for (RenderPass.Draw draw : world.client.renderFrame(1.0F)) {
            if (!draw.pipeline().location().getNamespace().equals("spray_paint")) continue;
            // The texture is looked up under "Sampler0" first and falls back to the "SprayAtlas"
            // binding.
            Object texture = draw.bindings().getOrDefault("Sampler0", draw.bindings().get("SprayAtlas"));
            System.out.printf("draw %s in pass '%s' with %s: %d vertices%n", draw.pipeline().location(), draw.pass(),
                ((GpuTextureView) texture).texture().getLabel(), draw.vertices().size());
            // Math.min keeps the sublist in range, so a draw with fewer than four vertices prints
            // all of them.
            for (BufferBuilder.Vertex v : draw.vertices().subList(0, Math.min(4, draw.vertices().size()))) {
                System.out.printf("  (%.3f, %.3f, %.3f) #%08X uv (%.3f, %.3f)%n", v.x, v.y, v.z, v.color, v.u, v.v);
            }
        }
    }

    /** The marks on the blocks of a box, its corners included. */
    static List<PaintMark> marks(ServerLevel level, BlockPos from, BlockPos to) {
        List<PaintMark> marks = new ArrayList<>();
        // betweenClosed includes both corners; the wall box from (-2, 64, 6) to (2, 67, 6) covers
        // 5 × 4 = 20 blocks, and their marks are appended in the box's iteration order.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) marks.addAll(PaintStore.get(level).marksAt(pos));
        return marks;
    }

    static List<PaintMark> wallMarks(ServerLevel level) {
        return marks(level, new BlockPos(-2, 64, WALL_Z), new BlockPos(2, 67, WALL_Z));
    }

    /** Reads fabric.mod.json as the loader does and runs the main, then the client entrypoint. */
    public static synchronized void startMod() throws Exception {
        // Synchronized together with this check, so concurrent callers create and initialise the
        // entrypoints only once.
        if (main != null) return;
        JsonObject entrypoints;
        // fabric.mod.json is read from the class path as UTF-8, and try-with-resources closes the
        // reader once the entrypoints object has been taken out.
        try (Reader reader = new InputStreamReader(Example.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            @SuppressWarnings("deprecation")
            JsonElement root = new JsonParser().parse(reader);
            entrypoints = root.getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // The main entrypoint is created and initialised before the client one, the same order the
        // loader uses.
        main = (ModInitializer) create(entrypoints, "main");
        client = (ClientModInitializer) create(entrypoints, "client");
        main.onInitialize();
        client.onInitializeClient();
    }

    private static Object create(JsonObject entrypoints, String kind) throws Exception {
        // Only the first class name in each entrypoint array is used.
        String name = entrypoints.getAsJsonArray(kind).get(0).getAsString();
        // getDeclaredConstructor needs the named class to declare a no-argument constructor.
        return Class.forName(name).getDeclaredConstructor().newInstance();
    }

    /** The marks the client holds, read from the client entrypoint's copy. */
    @SuppressWarnings("unchecked")
    public static List<PaintMark> clientMarks() throws ReflectiveOperationException {
        // This needs startMod to have run; otherwise client is null.
        Field buckets = client.getClass().getDeclaredField("buckets");
        buckets.setAccessible(true);
        List<PaintMark> marks = new ArrayList<>();
        // The keys of the outer map are ignored; every bucket's id-to-mark map is flattened into
        // one list.
        for (Map<Long, PaintMark> bucket : ((Map<?, Map<Long, PaintMark>>) buckets.get(client)).values()) marks.addAll(bucket.values());
        return marks;
    }

    /**
     * TreeMap sorts the keys, so the same marks always print in the same order.
     */
    private static void print(String side, List<PaintMark> marks) {
        System.out.printf("%s holds %d marks%n", side, marks.size());
        Map<String, Long> colours = new TreeMap<>();
        Map<String, Long> blocks = new TreeMap<>();
        for (PaintMark mark : marks) {
            // For example, a colour of 0x3366CC counts under the key "#3366CC".
            colours.merge(String.format("#%06X", mark.color()), 1L, Long::sum);
            // A mark with no block is worn by an entity, so it is counted under "entity " followed
            // by that entity's id.
            blocks.merge(mark.block() == null ? "entity " + mark.entity() : mark.block().toString(), 1L, Long::sum);
        }
        System.out.println("  colours: " + colours);
        System.out.println("  blocks:  " + blocks);
    }

    /** A server with one player in the overworld, linked to a client showing that level. */
    public static final class World {
        public final MinecraftServer server;
        public final ServerLevel level;
        public final ServerPlayer player = new ServerPlayer();
        public final Minecraft client = new Minecraft();

        private World(MinecraftServer server) {
            this.server = server;
            this.level = server.overworld();
        }

        public static World create(Path folder) {
            // The overworld is taken from this server in the constructor, so level and server
            // always belong together.
            World world = new World(new MinecraftServer(folder, 8));
            ServerLevel level = world.level;
            // Loads the 7 × 7 chunks from -3 to 3 on both axes before any setBlock call.
            for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) level.getChunkSource().load(x, z);
            for (int x = -2; x <= 2; x++) {
                for (int y = 64; y <= 67; y++) level.setBlock(new BlockPos(x, y, WALL_Z), Blocks.STONE.defaultBlockState());
                // Under each water block at y 63 there is a stone block at y 62, so the pool has a
                // floor.
                for (int z = -4; z <= -2; z++) {
                    level.setBlock(new BlockPos(x, 62, z), Blocks.STONE.defaultBlockState());
                    level.setBlock(new BlockPos(x, 63, z), Blocks.WATER.defaultBlockState());
                }
            }
            // The client level wraps the server's overworld, and the client player starts at the
            // same spot as the server player.
            world.client.level = new ClientLevel(level);
            world.client.player = new LocalPlayer(world.client.level);
            world.client.player.setPos(0.5, 64.0, 0.5);
            world.client.start();
            // The connection is set before addFreshEntity, so the player can receive packets from
            // its very first tick in the level.
            world.player.connection = new ClientPacketListener(world.client);
            world.player.setPos(0.5, 64.0, 0.5);
            level.addFreshEntity(world.player);
            return world;
        }

        /** Holds use with the stack toward a point on a block for some ticks, then lets the drops land. */
        public void spray(ItemStack stack, Vec3 at, int ticks) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            player.lookAt(at);
            // For the aim (0.5, 65.5, 6), BlockPos.containing gives (0, 65, 6), and the hit is on
            // that block's north face, the side facing the player.
            player.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(at, Direction.NORTH, BlockPos.containing(at), false));
            tick(ticks);
            // After the release, 20 more ticks let the drops that are still in flight land.
            player.releaseUsingItem();
            tick(20);
        }

        /** Runs server ticks, each followed by a client tick. */
        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                server.tickServer();
                client.tick();
            }
        }
    }
}
