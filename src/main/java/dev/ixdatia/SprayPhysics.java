/*
 * Simulates paint spray as server-side droplets and turns their impacts into paint strokes. emit
 * adds droplets for a player to a per-level list, and tick must then run for that level to move
 * each one under drag and gravity. Each step's path is swept through blocks, through fluid
 * surfaces built as triangles, and through entities, and the nearest hit becomes an Impact passed
 * to PaintStore.impact, with an optional splash droplet. trace runs the same sweep once along the
 * view ray without painting, and fluidHeight and fluidCorners expose the same fluid surface model.
 */
package dev.ixdatia;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SprayPhysics {
    /**
     * Caps the droplets alive in one level, splashes included: emit clamps its burst to the
     * remaining room and tick adds splashes only while under it, so a list never grows past this.
     */
    private static final int MAX_DROPLETS = 1024;
    /**
     * Mist puffs allowed per tick call, shared by every droplet of the level in that call.
     */
    private static final int MAX_PARTICLES_PER_TICK = 80;
    /**
     * A droplet whose age reaches this is dropped at the start of the next tick without painting;
     * age only grows on ticks without a hit.
     */
    private static final int MAX_AGE = 18;
    /**
     * Subtracted from vertical velocity every tick, in blocks per tick squared.
     */
    private static final double GRAVITY = 0.0245;
    /**
     * Tolerance used for face matching, degenerate lengths and the ray-triangle tests.
     */
    private static final double EPSILON = 1.0E-7;
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 EAST = new Vec3(1.0, 0.0, 0.0);
    /**
     * Keyed weakly by level so a level's droplet list does not keep that level reachable; the map
     * wrapper synchronizes map operations only.
     */
    private static final Map<ServerLevel, List<Droplet>> AIRBORNE =
        Collections.synchronizedMap(new WeakHashMap<>());

    private SprayPhysics() {
    }

    /**
     * Response of a hit surface: retention scales paint amount, spread scales stroke radius, and
     * the fluid flag stops splash droplets from spawning.
     */
    public enum Material {
        STONE(0.88F, 1.00F, 0.52F, 85),
        WOOD(0.92F, 0.91F, 0.38F, 67),
        POROUS(0.78F, 0.80F, 0.17F, 51),
        SMOOTH(0.75F, 1.30F, 1.22F, 118),
        FIBER(0.96F, 0.89F, 0.12F, 43),
        PLANT(0.63F, 1.07F, 0.67F, 69),
        ENTITY(0.82F, 1.03F, 0.57F, 76),
        WATER(0.43F, 1.38F, 0.00F, 55, true),
        LAVA(0.24F, 0.84F, 0.00F, 14, true),
        FLUID(0.35F, 1.17F, 0.00F, 42, true);

        public final float retention;
        public final float spread;
        public final float runoff;
        public final int dryTicks;
        public final boolean fluid;

        /**
         * Non-fluid materials use this form, which sets fluid to false.
         */
        Material(final float retention, final float spread, final float runoff,
                 final int dryTicks) {
            this(retention, spread, runoff, dryTicks, false);
        }

        Material(final float retention, final float spread, final float runoff,
                 final int dryTicks, final boolean fluid) {
            this.retention = retention;
            this.spread = spread;
            this.runoff = runoff;
            this.dryTicks = dryTicks;
            this.fluid = fluid;
        }
    }

    /**
     * Stroke data handed to PaintStore.impact; for block hits entity is null and for entity hits
     * block is null.
     */
    public record Impact(BlockPos block, Entity entity, Vec3 point, Vec3 normal, Vec3 tangent,
                         int color, float amount, float radius, float stretch, long seed,
                         Material material, boolean refractive) {
        /**
         * Same as the canonical form with refractive set to false.
         */
        public Impact(final BlockPos block, final Entity entity, final Vec3 point, final Vec3 normal,
                      final Vec3 tangent, final int color, final float amount, final float radius,
                      final float stretch, final long seed, final Material material) {
            this(block, entity, point, normal, tangent, color, amount, radius, stretch,
                seed, material, false);
        }
    }

    /**
     * Does nothing for spectators or dead players; otherwise appends droplets starting at the eye
     * position, each with its own random direction, size, speed and seed.
     */
    public static void emit(final ServerLevel world, final ServerPlayer player, final int color,
                            final int nozzle, final boolean refractive) {
        if (player.isSpectator() || !player.isAlive()) {
            return;
        }

        final List<Droplet> droplets =
            AIRBORNE.computeIfAbsent(world, ignored -> new ArrayList<>());
        // Setting 0 selects FINE, 2 selects WIDE and any other value ROUND.
        final Nozzle profile = Nozzle.forSetting(nozzle);
        final int count = Math.min(profile.count, MAX_DROPLETS - droplets.size());
        final Vec3 forward = player.getViewVector(1.0F);
        // right and up form a frame around the view direction so cone offsets can be added
        // sideways to it.
        final Vec3 right = perpendicular(forward);
        final Vec3 up = forward.cross(right);
        final Vec3 origin = player.getEyePosition();
        // Droplets inherit 65% of the player's motion.
        final Vec3 playerVelocity = player.getDeltaMovement().scale(0.65);
        // One weak reference is shared by the whole burst, so tick discards these droplets once
        // the player is gone.
        final WeakReference<ServerPlayer> owner = new WeakReference<>(player);
        final RandomSource random = world.getRandom();

        for (int i = 0; i < count; i++) {
            final double angle = random.nextDouble() * Math.PI * 2.0;
            // Taking the square root spreads offsets evenly over a disc of radius cone instead of
            // bunching them at the centre; ROUND's 0.085 allows about 4.9 degrees off axis.
            final double deviation = Math.sqrt(random.nextDouble()) * profile.cone;
            final Vec3 direction = forward
                .add(right.scale(Math.cos(angle) * deviation))
                .add(up.scale(Math.sin(angle) * deviation))
                .normalize();
            // Size ranges from 0.34 to 1.54 times the profile size, biased small by the 1.5 power;
            // FINE's 0.020 gives 0.0068 to 0.0308.
            final double size = profile.size * (0.34 + 1.20 * Math.pow(random.nextDouble(), 1.5));
            // Speed varies between 0.76 and 1.24 times the profile speed.
            final double speed = profile.speed * (0.76 + 0.48 * random.nextDouble());
            final Vec3 velocity = direction.scale(speed).add(playerVelocity);
            droplets.add(new Droplet(owner, origin, velocity, color, size,
                random.nextLong(), false, refractive));
        }
    }

    /**
     * Advances every droplet of the level by one step. Droplets with a missing, dead, spectating
     * or relocated owner, too old, or crossing an unloaded chunk are dropped; a droplet that hits
     * something is always removed, and it paints only if the owner may interact at that spot.
     */
    public static void tick(final ServerLevel world) {
        final List<Droplet> droplets = AIRBORNE.get(world);
        if (droplets == null || droplets.isEmpty()) {
            return;
        }

        // Per-tick cache, so each fluid block's surface is built at most once however many
        // droplets cross it.
        final Map<BlockPos, FluidPatch> fluidPatches = new HashMap<>();
        final List<Droplet> splash = new ArrayList<>();
        int particles = 0;
        final Iterator<Droplet> iterator = droplets.iterator();
        while (iterator.hasNext()) {
            final Droplet drop = iterator.next();
            final ServerPlayer owner = drop.owner.get();
            if (owner == null || owner.level() != world || !owner.isAlive()
                || owner.isSpectator() || drop.age >= MAX_AGE) {
                iterator.remove();
                continue;
            }

            final Vec3 from = drop.position;
            final Vec3 velocity = drop.velocity;
            // Smaller droplets feel more drag: size 0.02 at speed 1.4 gives drag 0.105 and scales
            // velocity by 1/(1 + 0.147), about 0.872.
            final double drag = 0.0021 / drop.size;
            final Vec3 nextVelocity = velocity
                .scale(1.0 / (1.0 + drag * velocity.length()))
                .add(0.0, -GRAVITY, 0.0);
            // Moves by the average of the old and new velocity, a trapezoid step that follows the
            // curved path more closely than using either one.
            final Vec3 to = from.add(velocity.add(nextVelocity).scale(0.5));
            final Collision hit = sweep(world, owner, from, to, fluidPatches);
            if (hit == Collision.UNLOADED) {
                iterator.remove();
                continue;
            }

            // Since + binds tighter than &, this tests (seed + age) mod 4 == 0 during ages 0 to 4:
            // one puff per droplet, or two (ages 0 and 4) when seed is a multiple of 4, while the
            // tick budget lasts.
            if (particles < MAX_PARTICLES_PER_TICK && drop.age < 5
                && (drop.seed + drop.age & 3L) == 0L) {
                final Vec3 end = hit == null ? to : hit.point;
                // The puff sits 42% along the part of the segment actually travelled.
                showMist(world, drop, from.lerp(end, 0.42), nextVelocity);
                particles++;
            }

            if (hit == null) {
                drop.position = to;
                drop.velocity = nextVelocity;
                drop.age++;
                continue;
            }

            // Removed before the permission check, so a denied hit still ends the droplet.
            iterator.remove();
            if (!canPaint(world, owner, hit)) {
                continue;
            }

            // Velocity at the impact is interpolated by how far along the step the hit lies.
            paint(world, owner, drop, hit,
                velocity.lerp(nextVelocity, travelFraction(from, to, hit.point)));
            if (droplets.size() + splash.size() < MAX_DROPLETS) {
                addSplash(drop, hit, velocity, splash);
            }
        }
        // Splashes are collected apart and appended after the loop, since adding to the list
        // during iteration would break the iterator; they first move on the next tick.
        droplets.addAll(splash);
    }

    /**
     * Finds the block or entity that a spray would hit without leaving a stroke
     * or consuming particles.
     */
    public static Impact trace(final ServerLevel world, final ServerPlayer player,
                               final double reach) {
        // A non-finite or non-positive reach returns null before any world access.
        if (player.isSpectator() || !player.isAlive() || !Double.isFinite(reach) || reach <= 0.0) {
            return null;
        }

        final Vec3 from = player.getEyePosition();
        final Vec3 direction = player.getViewVector(1.0F);
        // Reach is capped at 12 blocks.
        final Collision hit = sweep(world, player, from,
            from.add(direction.scale(Math.min(reach, 12.0))), new HashMap<>());
        if (hit == null || !canPaint(world, player, hit)) {
            return null;
        }
        // Carries only geometry: colour, amount, radius and seed are zero and stretch is 1, with
        // the tangent taken from the view direction.
        return new Impact(hit.block, hit.entity, hit.point, hit.normal,
            alongSurface(direction, hit.normal), 0, 0.0F, 0.0F, 1.0F, 0L, hit.material);
    }

    /**
     * Walks the blocks along the segment; the first block whose shape or fluid surface is crossed
     * ends the walk, and an unloaded chunk returns the UNLOADED sentinel at once. Entities are
     * then checked only up to that surface point, and any entity box hit nearer replaces it. Null
     * means nothing was hit.
     */
    private static Collision sweep(final ServerLevel world, final ServerPlayer owner,
                                   final Vec3 from, final Vec3 to,
                                   final Map<BlockPos, FluidPatch> fluidPatches) {
        final CollisionContext context = CollisionContext.of(owner);
        final Collision surface = BlockGetter.traverseBlocks(from, to, world,
            (level, pos) -> {
                if (!isChunkLoaded(level, pos)) {
                    return Collision.UNLOADED;
                }

                final BlockState state = level.getBlockState(pos);
                // Uses the outline shape so thin blocks can be painted, falling back to the
                // collision shape when the outline is empty.
                VoxelShape shape = state.getShape(level, pos, context);
                if (shape.isEmpty()) {
                    shape = state.getCollisionShape(level, pos, context);
                }
                final BlockHitResult blockHit = shape.clip(from, to, pos);
                final FluidState fluid = state.getFluidState();
                FluidHit fluidHit = null;
                FluidPatch patch = null;

                if (!fluid.isEmpty()) {
                    patch = fluidPatches.get(pos);
                    if (patch == null) {
                        // Stored under an immutable copy because the traversal may pass a mutable
                        // position.
                        patch = FluidPatch.create(level, pos, fluid);
                        fluidPatches.put(pos.immutable(), patch);
                    }
                    fluidHit = patch.raycast(from, to);
                }

                // The solid block face wins unless the fluid surface is nearer by more than
                // EPSILON in squared distance.
                if (blockHit != null
                    && (fluidHit == null
                        || from.distanceToSqr(blockHit.getLocation())
                            <= from.distanceToSqr(fluidHit.point) + EPSILON)) {
                    // The face direction's step gives a unit axis vector as the normal.
                    final Vec3 face = Vec3.atLowerCornerOf(blockHit.getDirection().getStep());
                    return new Collision(pos.immutable(), null, blockHit.getLocation(), face,
                        material(state));
                }
                if (fluidHit != null) {
                    return new Collision(pos.immutable(), null, fluidHit.point, fluidHit.normal,
                        patch.material);
                }
                return null;
            },
            ignored -> null);
        if (surface == Collision.UNLOADED) {
            return surface;
        }

        Vec3 limit = surface == null ? to : surface.point;
        double nearest = from.distanceToSqr(limit);
        Collision best = surface;
        // The owner is excluded; the 0.01 inflation keeps the search box from being flat when the
        // segment is parallel to an axis.
        final List<Entity> targets = world.getEntities(owner,
            new AABB(from, limit).inflate(0.01),
            entity -> entity.isAlive() && !entity.isSpectator() && !entity.isInvisibleTo(owner));
        for (final Entity target : targets) {
            final AABB box = target.getBoundingBox();
            final Vec3 point = box.clip(from, limit).orElse(null);
            if (point == null) {
                continue;
            }
            final double distance = from.distanceToSqr(point);
            // Strict comparison means a block surface wins an exact tie with an entity.
            if (distance < nearest) {
                nearest = distance;
                best = new Collision(null, target, point, boxNormal(box, point), Material.ENTITY);
            }
        }
        return best;
    }

    /**
     * Chooses the face by which coordinate lies on the box boundary, checking x, then y, then z,
     * so a point on an edge takes the x face; anything left gets a z normal, negative only on the
     * min-z face.
     */
    private static Vec3 boxNormal(final AABB box, final Vec3 point) {
        if (Math.abs(point.x - box.minX) < EPSILON) {
            return EAST.reverse();
        }
        if (Math.abs(point.x - box.maxX) < EPSILON) {
            return EAST;
        }
        if (Math.abs(point.y - box.minY) < EPSILON) {
            return UP.reverse();
        }
        if (Math.abs(point.y - box.maxY) < EPSILON) {
            return UP;
        }
        return new Vec3(0.0, 0.0, Math.abs(point.z - box.minZ) < EPSILON ? -1.0 : 1.0);
    }

    /**
     * Entity hits are checked at the entity's block position; the sentinel is never paintable.
     */
    private static boolean canPaint(final ServerLevel world, final ServerPlayer owner,
                                    final Collision hit) {
        if (hit == Collision.UNLOADED) {
            return false;
        }
        final BlockPos pos = hit.block == null ? hit.entity.blockPosition() : hit.block;
        return world.mayInteract(owner, pos);
    }

    /**
     * Share of the segment covered up to the hit, clamped to 0..1: a 2-block step hit 0.5 from its
     * start gives 0.25; a near-zero segment gives 0.
     */
    private static double travelFraction(final Vec3 from, final Vec3 to, final Vec3 at) {
        final double length = from.distanceTo(to);
        return length < EPSILON ? 0.0 : Mth.clamp(from.distanceTo(at) / length, 0.0, 1.0);
    }

    /**
     * Derives stroke size, paint amount and stretch from droplet mass, impact speed, angle and
     * material. Example: size 0.023 at speed 1.4 head-on into STONE gives relative mass 1, energy
     * 1.96, spreading 1 + 0.49 = 1.49, radius 0.023 * 3.05 * 1.49, about 0.105, amount 0.345 *
     * 0.88, about 0.304, and stretch 1.
     */
    private static void paint(final ServerLevel world, final ServerPlayer owner,
                              final Droplet drop, final Collision hit, final Vec3 velocity) {
        final double speed = velocity.length();
        // Cosine between the travel direction and the inward surface normal; grazing or backward
        // hits are floored at 0.06.
        final double incidence =
            Mth.clamp(-velocity.normalize().dot(hit.normal), 0.06, 1.0);
        // Normalized so a droplet of size 0.023 has mass 1; mass grows with the cube of size.
        final double relativeMass = Math.pow(drop.size / 0.023, 3.0);
        final double energy = relativeMass * speed * speed;
        final double spreading = 1.0 + Math.min(1.15, Math.sqrt(energy) * 0.35);
        final float radius = (float) Mth.clamp(
            drop.size * 3.05 * spreading * hit.material.spread, 0.009, 0.23);
        final float amount = (float) Mth.clamp(
            (0.075 + 0.27 * Math.sqrt(relativeMass)) * hit.material.retention
                * (0.45 + 0.55 * Math.sqrt(incidence)),
            0.02, 0.72);
        // Strokes lengthen as the angle grows shallower and speed rises: at incidence 0.06 and
        // speed of at least about 1.71, stretch is 1 + 0.94 * 2.05, about 2.93.
        final float stretch =
            (float) (1.0 + (1.0 - incidence) * (0.60 + Math.min(1.45, speed * 0.85)));
        PaintStore.impact(world, owner, new Impact(hit.block, hit.entity, hit.point, hit.normal,
            alongSurface(velocity, hit.normal), drop.color, amount, radius,
            stretch, drop.seed, hit.material, drop.refractive));
    }

    /**
     * Projects the velocity into the surface plane; when the velocity is almost along the normal,
     * any perpendicular of the normal is used instead.
     */
    private static Vec3 alongSurface(final Vec3 velocity, final Vec3 normal) {
        final Vec3 tangent = velocity.subtract(normal.scale(velocity.dot(normal)));
        return tangent.lengthSqr() < EPSILON ? perpendicular(normal) : tangent.normalize();
    }

    /**
     * Crosses with the up axis, or with east when the vector is near vertical, so the two are
     * never close to parallel; for a view vector this gives a horizontal right-hand direction.
     */
    private static Vec3 perpendicular(final Vec3 normal) {
        final Vec3 axis = Math.abs(normal.y) > 0.95 ? EAST : UP;
        return normal.cross(axis).normalize();
    }

    /**
     * Only primary droplets hitting a non-fluid surface, of size at least 0.025 and squared speed
     * at least 0.55 (about 0.74 per tick), with an even seed, splash, and each makes one secondary
     * droplet. Its random source is seeded from the droplet, so a given droplet always splashes
     * the same way.
     */
    private static void addSplash(final Droplet drop, final Collision hit, final Vec3 velocity,
                                  final List<Droplet> splash) {
        if (drop.secondary || hit.material.fluid
            || drop.size < 0.025 || velocity.lengthSqr() < 0.55
            || (drop.seed & 1L) != 0L) {
            return;
        }
        final RandomSource random = RandomSource.create(drop.seed);
        final Vec3 tangent = alongSurface(velocity, hit.normal);
        final Vec3 bitangent = hit.normal.cross(tangent);
        final double angle = random.nextDouble() * Math.PI * 2.0;
        // Tangential push of 0.06 to 0.20 in a random direction in the surface plane, plus 0.08 to
        // 0.22 outward along the normal.
        final Vec3 outbound = tangent.scale(Math.cos(angle)).add(bitangent.scale(Math.sin(angle)))
            .scale(0.06 + random.nextDouble() * 0.14)
            .add(hit.normal.scale(0.08 + random.nextDouble() * 0.14));
        // Starts 0.004 off the surface so its first sweep does not begin on the surface it left.
        final Vec3 origin = hit.point.add(hit.normal.scale(0.004));
        // Secondary droplets are 37% of the parent's size and are never allowed to splash again.
        splash.add(new Droplet(drop.owner, origin, outbound, drop.color, drop.size * 0.37,
            random.nextLong(), true, drop.refractive));
    }

    private static void showMist(final ServerLevel world, final Droplet drop, final Vec3 from,
                                 final Vec3 velocity) {
        // Dust scale grows with droplet size: 0.02 gives 0.52.
        final DustParticleOptions mist =
            new DustParticleOptions(drop.color, (float) (0.32 + 10.0 * drop.size));
        // With a count of 0 the vanilla particle packet treats the offsets as the motion direction
        // and 0.22 as its speed, so the puff drifts with the droplet.
        world.sendParticles(mist, from.x, from.y, from.z, 0,
            velocity.x, velocity.y, velocity.z, 0.22);
    }

    /**
     * Tags and sound types are tested in order and the first match wins, so wool beats every later
     * group; anything unmatched counts as STONE.
     */
    private static Material material(final BlockState state) {
        final SoundType sound = state.getSoundType();
        if (state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS)
            || sound == SoundType.WOOL) {
            return Material.FIBER;
        }
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS)
            || sound == SoundType.CROP || sound == SoundType.WET_GRASS
            || sound == SoundType.VINE) {
            return Material.PLANT;
        }
        if (state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS) || sound == SoundType.WOOD
            || sound == SoundType.NETHER_WOOD || sound == SoundType.BAMBOO_WOOD
            || sound == SoundType.CHERRY_WOOD) {
            return Material.WOOD;
        }
        if (state.is(BlockTags.SAND) || state.is(BlockTags.DIRT) || sound == SoundType.SNOW
            || sound == SoundType.GRAVEL || sound == SoundType.MUD) {
            return Material.POROUS;
        }
        if (state.is(BlockTags.ICE) || sound == SoundType.GLASS || sound == SoundType.METAL
            || sound == SoundType.COPPER || sound == SoundType.SLIME_BLOCK
            || sound == SoundType.HONEY_BLOCK) {
            return Material.SMOOTH;
        }
        return Material.STONE;
    }

    /**
     * NaN when the chunk is unloaded (checked only for a Level) or the block holds no fluid;
     * otherwise the world y of the fluid surface at x, z, which are clamped into the block.
     */
    public static double fluidHeight(final BlockGetter world, final BlockPos pos,
                                     final double x, final double z) {
        if (world instanceof Level level && !isChunkLoaded(level, pos)) {
            return Double.NaN;
        }
        final FluidState fluid = world.getFluidState(pos);
        return fluid.isEmpty() ? Double.NaN : FluidPatch.create(world, pos, fluid).height(x, z);
    }

    /**
     * Corner heights are relative to the block's bottom, so a full block gives 1.0 at each corner.
     */
    public static FluidCorners fluidCorners(final BlockGetter world, final BlockPos pos,
                                            final FluidState state) {
        final FluidPatch patch = FluidPatch.create(world, pos, state);
        final double bottom = pos.getY();
        return new FluidCorners(
            patch.nw.y - bottom,
            patch.ne.y - bottom,
            patch.sw.y - bottom,
            patch.se.y - bottom);
    }

    public record FluidCorners(double northWest, double northEast,
                               double southWest, double southEast) {
    }

    /**
     * Converts block coordinates to chunk coordinates (the 16-block section index) and asks the
     * chunk source whether that chunk is present.
     */
    static boolean isChunkLoaded(final Level world, final BlockPos pos) {
        final int chunkX = SectionPos.blockToSectionCoord(pos.getX());
        final int chunkZ = SectionPos.blockToSectionCoord(pos.getZ());
        return world.getChunkSource().hasChunk(chunkX, chunkZ);
    }

    /**
     * Only tick changes position, velocity and age; secondary marks splash droplets.
     */
    private static final class Droplet {
        private final WeakReference<ServerPlayer> owner;
        private final int color;
        private final double size;
        private final long seed;
        private final boolean secondary;
        private final boolean refractive;
        private Vec3 position;
        private Vec3 velocity;
        private int age;

        private Droplet(final WeakReference<ServerPlayer> owner, final Vec3 position,
                        final Vec3 velocity, final int color, final double size,
                        final long seed, final boolean secondary, final boolean refractive) {
            this.owner = owner;
            this.position = position;
            this.velocity = velocity;
            this.color = color;
            this.size = size;
            this.seed = seed;
            this.secondary = secondary;
            this.refractive = refractive;
        }
    }

    private record Collision(BlockPos block, Entity entity, Vec3 point, Vec3 normal,
                             Material material) {
        /**
         * Sentinel with all fields null, compared by identity to signal an unloaded chunk.
         */
        private static final Collision UNLOADED = new Collision(null, null, null, null, null);
    }

    /**
     * Fluid surface of one block: two triangles on top, plus the sides that
     * do not border the same fluid.
     */
    private record FluidPatch(
        Vec3 nw, Vec3 ne, Vec3 sw, Vec3 se,
        double bottom, boolean openTop, int sides, Material material) {
        /**
         * Builds the patch from the block's own fluid height and its four side neighbours, giving
         * each corner a blended height. The top is open when the block above is not the same
         * fluid, and bits 1, 2, 4 and 8 mark north, east, south and west sides whose neighbour is
         * not the same fluid or is unloaded.
         */
        private static FluidPatch create(final BlockGetter world, final BlockPos pos,
                                         final FluidState state) {
            final Fluid fluid = state.getType();
            final double center = state.getHeight(world, pos);
            final double north = sample(world, pos.north(), fluid);
            final double east = sample(world, pos.east(), fluid);
            final double south = sample(world, pos.south(), fluid);
            final double west = sample(world, pos.west(), fluid);
            final double x = pos.getX();
            final double y = pos.getY();
            final double z = pos.getZ();
            final Vec3 nw = new Vec3(x, y + corner(world, pos.north().west(), fluid,
                center, north, west), z);
            final Vec3 ne = new Vec3(x + 1.0, y + corner(world, pos.north().east(), fluid,
                center, north, east), z);
            final Vec3 sw = new Vec3(x, y + corner(world, pos.south().west(), fluid,
                center, south, west), z + 1.0);
            final Vec3 se = new Vec3(x + 1.0, y + corner(world, pos.south().east(), fluid,
                center, south, east), z + 1.0);
            final boolean openTop = !world.getFluidState(pos.above()).getType().isSame(fluid);
            final int sides =
                (sameFluid(world, pos.north(), fluid) ? 0 : 1)
                    | (sameFluid(world, pos.east(), fluid) ? 0 : 2)
                    | (sameFluid(world, pos.south(), fluid) ? 0 : 4)
                    | (sameFluid(world, pos.west(), fluid) ? 0 : 8);
            final Material material = state.is(FluidTags.WATER)
                ? Material.WATER
                : state.is(FluidTags.LAVA) ? Material.LAVA : Material.FLUID;
            return new FluidPatch(nw, ne, sw, se, y, openTop, sides, material);
        }

        private static boolean sameFluid(final BlockGetter world, final BlockPos pos,
                                          final Fluid fluid) {
            return loaded(world, pos) && world.getFluidState(pos).getType().isSame(fluid);
        }

        private static boolean loaded(final BlockGetter world, final BlockPos pos) {
            return !(world instanceof Level level) || SprayPhysics.isChunkLoaded(level, pos);
        }

        /**
         * Returns the neighbour's height when it holds the same fluid, 0 for an open non-solid
         * block, and -1 for a solid or unloaded one, which the weighting then ignores.
         */
        private static double sample(final BlockGetter world, final BlockPos pos,
                                     final Fluid fluid) {
            if (!loaded(world, pos)) {
                return -1.0;
            }
            final FluidState state = world.getFluidState(pos);
            if (state.getType().isSame(fluid)) {
                return state.getHeight(world, pos);
            }
            return world.getBlockState(pos).isSolid() ? -1.0 : 0.0;
        }

        /**
         * The diagonal is read only when a side neighbour holds fluid; any full-height input makes
         * the corner 1.0. Otherwise heights of 0.8 or more weigh ten times as much: center 0.5,
         * first 0.9, second 0 and an ignored diagonal give (0.5 + 9 + 0) / 12, about 0.79.
         */
        private static double corner(final BlockGetter world, final BlockPos diagonal,
                                     final Fluid fluid,
                                     final double center, final double first,
                                     final double second) {
            final double opposite =
                first > 0.0 || second > 0.0 ? sample(world, diagonal, fluid) : -1.0;
            if (center >= 1.0 || first >= 1.0 || second >= 1.0 || opposite >= 1.0) {
                return 1.0;
            }
            final double firstWeight = heightWeight(first);
            final double secondWeight = heightWeight(second);
            final double oppositeWeight = heightWeight(opposite);
            final double centerWeight = heightWeight(center);
            return (center * centerWeight + first * firstWeight
                + second * secondWeight + opposite * oppositeWeight)
                / (centerWeight + firstWeight + secondWeight + oppositeWeight);
        }

        private static double heightWeight(final double height) {
            if (height < 0.0) {
                return 0.0;
            }
            return height >= 0.8 ? 10.0 : 1.0;
        }

        /**
         * The top is split along the nw-se diagonal; u >= v lies in triangle nw, ne, se, so (1, 0)
         * gives ne.y and (1, 1) gives se.y, matching the triangles used by raycast.
         */
        private double height(final double x, final double z) {
            final double u = Mth.clamp(x - nw.x, 0.0, 1.0);
            final double v = Mth.clamp(z - nw.z, 0.0, 1.0);
            if (u >= v) {
                return nw.y + u * (ne.y - nw.y) + v * (se.y - ne.y);
            }
            return nw.y + v * (sw.y - nw.y) + u * (se.y - sw.y);
        }

        /**
         * Each triangle test gets the nearest hit so far and replaces it only with a nearer one;
         * the top is tested only when open and each side only when its bit is set.
         */
        private FluidHit raycast(final Vec3 from, final Vec3 to) {
            final Vec3 direction = to.subtract(from);
            FluidHit hit = null;
            if (openTop) {
                hit = triangle(from, direction, nw, sw, se, hit);
                hit = triangle(from, direction, nw, se, ne, hit);
            }
            if ((sides & 1) != 0) {
                hit = side(from, direction, nw, ne, bottom, hit);
            }
            if ((sides & 2) != 0) {
                hit = side(from, direction, ne, se, bottom, hit);
            }
            if ((sides & 4) != 0) {
                hit = side(from, direction, se, sw, bottom, hit);
            }
            if ((sides & 8) != 0) {
                hit = side(from, direction, sw, nw, bottom, hit);
            }
            return hit;
        }

        /**
         * Fills the quad between a top edge and the block bottom with two triangles.
         */
        private static FluidHit side(final Vec3 from, final Vec3 ray, final Vec3 first,
                                     final Vec3 second, final double bottom,
                                     final FluidHit current) {
            final Vec3 lowerFirst = new Vec3(first.x, bottom, first.z);
            final Vec3 lowerSecond = new Vec3(second.x, bottom, second.z);
            final FluidHit hit = triangle(from, ray, first, second, lowerSecond, current);
            return triangle(from, ray, first, lowerSecond, lowerFirst, hit);
        }

        /**
         * Möller-Trumbore ray-triangle test over the segment. A determinant at or below EPSILON
         * rejects rays parallel to the triangle or travelling along its normal, so only rays
         * entering against edge x otherEdge count. fraction is the hit's position along the
         * segment, kept only within 0..1 and nearer than current.
         */
        private static FluidHit triangle(final Vec3 from, final Vec3 ray, final Vec3 a,
                                         final Vec3 b, final Vec3 c, final FluidHit current) {
            final Vec3 edge = b.subtract(a);
            final Vec3 otherEdge = c.subtract(a);
            final Vec3 cross = ray.cross(otherEdge);
            final double determinant = edge.dot(cross);
            if (determinant <= EPSILON) {
                return current;
            }
            final Vec3 offset = from.subtract(a);
            final double u = offset.dot(cross) / determinant;
            final Vec3 nextCross = offset.cross(edge);
            final double v = ray.dot(nextCross) / determinant;
            final double fraction = otherEdge.dot(nextCross) / determinant;
            if (u < -EPSILON || v < -EPSILON || u + v > 1.0 + EPSILON
                || fraction < 0.0 || fraction > 1.0
                || current != null && fraction >= current.fraction) {
                return current;
            }
            return new FluidHit(from.add(ray.scale(fraction)),
                edge.cross(otherEdge).normalize(), fraction);
        }
    }

    private record FluidHit(Vec3 point, Vec3 normal, double fraction) {
    }

    /**
     * Burst profile: droplets per emit, cone radius as a sideways offset per unit of forward
     * direction, base droplet size, and base speed in blocks per tick.
     */
    private record Nozzle(int count, double cone, double size, double speed) {
        private static final Nozzle FINE = new Nozzle(10, 0.032, 0.020, 1.52);
        private static final Nozzle ROUND = new Nozzle(15, 0.085, 0.026, 1.41);
        private static final Nozzle WIDE = new Nozzle(22, 0.170, 0.024, 1.30);

        private static Nozzle forSetting(final int setting) {
            return switch (setting) {
                case 0 -> FINE;
                case 2 -> WIDE;
                default -> ROUND;
            };
        }
    }
}
