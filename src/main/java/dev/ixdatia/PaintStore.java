/*
 * Keeps one level's paint marks as saved world data, grouped into buckets keyed by a target: a
 * chunk (packed chunk position, null entity) or an entity (chunk 0, entity UUID). Spray hits enter
 * through impact and clean, which find the level's store with get and then deposit or remove
 * marks. Runtime changes go through put and remove, which keep the bucket map, each bucket's
 * pending change log, the dirty target set and the fluid mark index in step. tick moves fluid
 * marks and drip runs on even game ticks and syncs every third tick, sending each player
 * snapshots, deltas or drops for nearby buckets before the pending logs are cleared.
 */
package dev.ixdatia;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class PaintStore extends SavedData {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Registered under the "marks" id; the compound tag codec reads through readNbt and writes
	 * through writeNbt, and a missing entry is created empty with the no-argument constructor.
	 */
	private static final SavedDataType<PaintStore> TYPE =
		new SavedDataType<>(IxdaTia.id("marks"), PaintStore::new,
			CompoundTag.CODEC.xmap(PaintStore::readNbt, PaintStore::writeNbt), null);
	private static final String LEGACY_FILE = "data/spray_paint.dat";
	/**
	 * Most marks a chunk bucket holds; put evicts and readNbt skips beyond it, while entity
	 * buckets use ENTITY_LIMIT instead.
	 */
	private static final int CHUNK_LIMIT = 8192;
	private static final int ENTITY_LIMIT = 192;
	/**
	 * Shared by every target in this store; deposit refuses new fluid marks once fluidMarks
	 * reaches this size.
	 */
	private static final int MAX_FLUID_MARKS = 768;
	/**
	 * Cap on active drip runs; a mark that already has a run can still top it up when the cap is
	 * reached.
	 */
	private static final int MAX_RUNS = 512;
	/**
	 * Compared squared in cleanTarget: 0.52 × 0.52 = 0.2704.
	 */
	private static final double CLEAN_RADIUS = 0.52;
	/**
	 * flow projects this onto a surface to get its downhill direction.
	 */
	private static final Vec3 DOWN = new Vec3(0.0, -1.0, 0.0);

	/**
	 * A bucket stays here while empty until the next sync sends its deletions and then discards
	 * it.
	 */
	private final Map<PaintPackets.Target, Bucket> buckets = new HashMap<>();
	/**
	 * Targets whose pending logs are cleared, and whose emptied buckets are discarded, at the next
	 * sync.
	 */
	private final Set<PaintPackets.Target> dirtyTargets = new HashSet<>();
	/**
	 * Live fluid marks by id in insertion order; put adds them and remove drops them, and
	 * tickFluids walks this map.
	 */
	private final Map<Long, PaintMark> fluidMarks = new LinkedHashMap<>();
	/**
	 * Active drip runs keyed by the id of the mark that started them; remove ends a run when its
	 * mark goes.
	 */
	private final Map<Long, Run> runoff = new LinkedHashMap<>();
	/**
	 * Keyed by player object identity; sync compares the stored set with the currently visible one
	 * to choose SNAPSHOT, DELTA or DROP.
	 */
	private final Map<ServerPlayer, Set<PaintPackets.Target>> views = new IdentityHashMap<>();
	/**
	 * Ids are only ever incremented; readNbt raises this above every loaded id.
	 */
	private long nextId = 1L;

	// Marks are stored in the world's saved data.
	public static PaintStore get(ServerLevel world) {
		// When the level's data storage already yields an entry, it is used and no legacy file is
		// consulted.
		var storage = world.getDataStorage();
		var present = storage.get(TYPE);
		if (present != null) return present;

		// Migrate marks from the older standalone file: check the current
		// dimension folder first, then the legacy dimension folder.
		var root = world.getServer().getWorldPath(LevelResource.ROOT);
		var currentFolder = DimensionType.getStorageFolder(world.dimension(), root);
		// The overworld, nether and end map to the root, DIM-1 and DIM1 folders; any other
		// dimension falls back to its current folder, so both checks look at the same file.
		var originalFolder = world.dimension() == Level.OVERWORLD ? root : world.dimension() == Level.NETHER ? root.resolve("DIM-1") : world.dimension() == Level.END ? root.resolve("DIM1") : currentFolder;
		var legacyFile = currentFolder.resolve(LEGACY_FILE);
		if (!Files.isRegularFile(legacyFile)) legacyFile = originalFolder.resolve(LEGACY_FILE);
		if (Files.isRegularFile(legacyFile)) {
			try {
				// The read is bounded at 256 × 1024 × 1024 = 268435456 accounted bytes.
				var legacy = NbtIo.readCompressed(legacyFile, NbtAccounter.create(256L * 1024L * 1024L));
				// Marks sit under a "data" compound; when it is missing, readNbt gets an empty tag
				// and yields an empty store with nextId 1.
				var migrated = readNbt(legacy.getCompoundOrEmpty("data"));
				// Marked dirty so the migrated marks are written through TYPE at the next save.
				migrated.setDirty();
				storage.set(TYPE, migrated);
				return migrated;
			} catch (IOException exception) {
				LOGGER.warn("Unable to read old Let‘s spray! paint data {}", legacyFile, exception);
			}
		}

		// Reached when no legacy file exists or reading it failed; an empty store is created and
		// registered.
		return storage.computeIfAbsent(TYPE);
	}

	/**
	 * With no painter, any run this deposit starts skips the interaction check in flow.
	 */
	static void impact(ServerLevel world, SprayPhysics.Impact impact) {
		impact(world, null, impact);
	}

	/**
	 * Player impacts always allow runoff, unlike the deposits made by flow.
	 */
	static void impact(ServerLevel world, ServerPlayer painter, SprayPhysics.Impact impact) {
		get(world).deposit(world, painter, impact, true);
	}

	/**
	 * Without a painter, every mark in range is removed with no interaction check.
	 */
	static void clean(ServerLevel world, SprayPhysics.Impact hit) {
		clean(world, null, hit);
	}

	static void clean(ServerLevel world, ServerPlayer painter, SprayPhysics.Impact hit) {
		var store = get(world);
		if (hit.entity() != null) {
			// Entity marks are keyed by UUID with chunk 0, and the hit is turned into the entity's
			// frame to match how deposit stored them.
			var target = new PaintPackets.Target(0L, hit.entity().getUUID());
			store.cleanTarget(world, painter, target, localPoint(hit.entity(), hit.point()), localVector(hit.entity(), hit.normal()));
			return;
		}
		// The hit chunk and its eight neighbours are checked, since marks are bucketed by their
		// own block's chunk and one across a chunk border can still lie within the radius.
		var chunk = ChunkPos.containing(hit.block());
		for (int x = chunk.x() - 1; x <= chunk.x() + 1; x++) for (int z = chunk.z() - 1; z <= chunk.z() + 1; z++) {
			store.cleanTarget(world, painter, new PaintPackets.Target(ChunkPos.pack(x, z), null), hit.point(), hit.normal());
		}
	}

	/**
	 * point and normal must be in the frame the bucket's marks use: world coordinates for chunk
	 * buckets, entity-local for entity buckets.
	 */
	private void cleanTarget(ServerLevel world, ServerPlayer painter, PaintPackets.Target target, Vec3 point, Vec3 normal) {
		var bucket = buckets.get(target);
		if (bucket == null) return;
		// Remove marks within the brush radius that lie close to the cleaned
		// plane and face the same way.
		for (var mark : List.copyOf(bucket.marks.values())) {
			// Block marks store an offset from the block's lower corner, so the corner is added
			// back to compare in world space; entity marks are already local.
			var markPoint = mark.block() == null ? mark.point() : Vec3.atLowerCornerOf(mark.block()).add(mark.point());
			var delta = markPoint.subtract(point);
			// Example: a mark 0.5 away (0.25 ≤ 0.2704), 0.1 off the plane, with normals whose dot
			// is 1, is removed; a mark on a perpendicular face (dot 0) is kept.
			if (delta.lengthSqr() > CLEAN_RADIUS * CLEAN_RADIUS || Math.abs(delta.dot(normal)) >= 0.16 || mark.normal().dot(normal) <= 0.28) continue;
			// A painter cleans block marks only where mayInteract allows; entity marks skip the
			// check.
			if (painter == null || mark.block() == null || world.mayInteract(painter, mark.block())) remove(target, bucket, mark);
		}
	}

	public static void blockChanged(ServerLevel world, BlockPos pos, BlockState oldState, BlockState newState) {
		// Only a change to a different block clears marks; state changes of the same block keep
		// them.
		if (oldState.is(newState.getBlock())) return;
		var store = get(world);
		var target = new PaintPackets.Target(ChunkPos.pack(pos), null);
		var bucket = store.buckets.get(target);
		if (bucket == null) return;
		// Removes each mark attached to exactly this position in the chunk's bucket.
		for (var mark : List.copyOf(bucket.marks.values())) if (pos.equals(mark.block())) store.remove(target, bucket, mark);
	}

	// Move an entity's marks from the origin level's store to the destination's.
	static void transferEntity(Entity entity, ServerLevel origin, ServerLevel destination) {
		var previous = get(origin);
		var target = new PaintPackets.Target(0L, entity.getUUID());
		var old = previous.buckets.get(target);
		if (old == null || old.marks.isEmpty()) return;
		var arrival = get(destination);
		// The destination bucket uses the same key: chunk 0 plus the entity's UUID.
		var bucket = arrival.buckets.computeIfAbsent(target, ignored -> new Bucket());
		for (var mark : List.copyOf(old.marks.values())) {
			// Each moved mark gets a fresh id from the destination store; block and state become
			// null and 0, fluid false, expiry 0, and point and normal stay in the entity's frame.
			var moved = new PaintMark(arrival.nextId++, null, mark.entity(), mark.point(), mark.normal(), mark.tangent(), mark.color(), mark.opacity(), mark.radius(), mark.stretch(), mark.wetUntil(), 0L, mark.seed(), 0, false, mark.refractive());
			arrival.put(target, bucket, moved);
			// Removing from the origin queues a deletion for clients there, while put above queues
			// the addition in the destination.
			previous.remove(target, old, mark);
		}
	}

	static void transferPlayer(ServerPlayer player, ServerLevel origin, ServerLevel destination) {
		// Forget what the player has seen in both levels so the destination
		// marks are sent fresh.
		get(origin).views.remove(player);
		get(destination).views.remove(player);
		// Since the origin view entry is gone too, no DROP packets are sent there for the targets
		// the player had seen.
		transferEntity(player, origin, destination);
	}

	static void entityUnloaded(Entity entity, ServerLevel world) {
		var reason = entity.getRemovalReason();
		// Only removals that destroy the entity drop its marks; other unloads leave the bucket in
		// place.
		if (reason == null || !reason.shouldDestroy()) return;
		var store = get(world);
		var target = new PaintPackets.Target(0L, entity.getUUID());
		var bucket = store.buckets.get(target);
		if (bucket == null) return;
		for (var mark : List.copyOf(bucket.marks.values())) store.remove(target, bucket, mark);
	}

	List<PaintMark> marksAt(BlockPos pos) {
		var bucket = buckets.get(new PaintPackets.Target(ChunkPos.pack(pos), null));
		// Returns an empty list when the chunk has no bucket.
		return bucket == null ? List.of() : bucket.marks.values().stream().filter(mark -> pos.equals(mark.block())).toList();
	}

	void tick(ServerLevel world) {
		long time = world.getGameTime();
		// Fluid and runoff steps run on even game ticks; sync runs on multiples of 3, so both fall
		// on the same tick every 6 ticks.
		if (time % 2L == 0L) {
			tickFluids(world, time);
			tickRunoff(world, time);
		}
		if (time % 3L == 0L) sync(world);
	}

	/**
	 * Adds a mark or merges into the one in the same cell; allowRunoff is false for deposits made
	 * by flow, so drips never start or refresh runs.
	 */
	private void deposit(ServerLevel world, ServerPlayer painter, SprayPhysics.Impact impact, boolean allowRunoff) {
		boolean fluid = impact.material().fluid;
		boolean refractive = impact.refractive();
		var block = impact.block();
		var entity = impact.entity();
		var entityId = entity == null ? null : entity.getUUID();
		// Block hits are stored relative to the hit block, entity hits in the
		// entity's local frame.
		var point = entity == null ? impact.point().subtract(Vec3.atLowerCornerOf(block)) : localPoint(entity, impact.point());
		var normal = entity == null ? impact.normal() : localVector(entity, impact.normal());
		var tangent = entity == null ? impact.tangent() : localVector(entity, impact.tangent());
		// The target packs the block's chunk, or 0 without a block, with the entity's UUID when
		// there is one.
		var target = new PaintPackets.Target(block == null ? 0L : ChunkPos.pack(block), entityId);
		var bucket = buckets.get(target);
		// The recorded state id lets a later deposit on a changed block state replace the mark
		// instead of merging into it.
		int state = block == null ? 0 : PaintMark.stateId(world.getBlockState(block));
		long time = world.getGameTime();
		// Example: an amount of 1.5 becomes 0.98, and 0.0 becomes 0.01.
		float amount = Mth.clamp(impact.amount(), 0.01F, 0.98F);
		long wetUntil = time + impact.material().dryTicks;
		// Marks merge when they share the quantized cell, rounded normal and both flags.
		var existing = bucket == null ? null : bucket.marks.get(Cell.of(block, point, normal, fluid, refractive));
		if (existing != null && existing.stateId() != state) { remove(target, bucket, existing); existing = null; }
		// New fluid marks are refused once the shared fluid cap is reached.
		if (fluid && existing == null && fluidMarks.size() >= MAX_FLUID_MARKS) return;
		// The bucket is created only after the cap check, so a refused fluid deposit leaves no
		// empty bucket behind.
		if (bucket == null) { bucket = new Bucket(); buckets.put(target, bucket); }
		int color = impact.color();
		float radius = impact.radius(), stretch = impact.stretch();
		long seed = impact.seed();
		// A merged mark keeps its id, so clients see it replaced in place.
		long id = existing == null ? nextId++ : existing.id();
		if (existing != null) {
			// New paint is blended with the existing mark; wet paint darkens
			// where the colors differ. Opacity only grows.
			float oldWeight = existing.opacity() * (1.0F - amount);
			// Fluid marks never count as wet, so they get no darkening.
			var wet = existing.wetUntil() > time && !fluid;
			// Refractive marks take the incoming color unblended.
			if (!refractive) color = blend(color, existing.color(), oldWeight / (oldWeight + amount), wet);
			// Example: existing opacity 0.5 and new amount 0.4 give oldWeight 0.3, a color weight
			// of 0.3/0.7 ≈ 0.43 toward the old color, and opacity 0.7; an existing opacity of at
			// most 1 keeps the result at most 1.
			amount += oldWeight;
			radius = Math.max(radius, existing.radius());
			// Example: existing stretch 1.0 and new 2.0 give 1.42.
			stretch = Mth.lerp(0.42F, existing.stretch(), stretch);
			// Keep the existing mark's frame.
			point = existing.point();
			normal = existing.normal();
			tangent = existing.tangent();
			seed = existing.seed();
		}
		var mark = new PaintMark(id, block, entityId, point,
			normal, tangent, color, amount, radius, stretch, wetUntil,
			fluid ? wetUntil : 0L, seed, state, fluid, refractive);
		put(target, bucket, mark);
		// Only large, opaque marks on steep faces start to run, within the run cap.
		if (allowRunoff && !fluid && radius >= 0.035F && Math.abs(normal.y) < 0.68 && amount > 0.48F &&
			(runoff.size() < MAX_RUNS || runoff.containsKey(id))) {
			// A mark that already has a run keeps it; only volume, color and painter are
			// refreshed.
			var run = runoff.computeIfAbsent(id, ignored -> new Run(mark, impact.material(), time));
			// Example: amount 0.5 with a material runoff of 1.6 adds 0.8 volume; the total is
			// capped at 2.4.
			run.volume = Math.min(2.4F, run.volume + impact.amount() * impact.material().runoff);
			run.color = color;
			run.painter = painter == null ? null : painter.getUUID();
			// Only runs at 0.68 volume or more extend their wet time; tickRunoff will not start
			// moving a run below that.
			if (run.volume >= 0.68F) run.lastWet = time + 22L;
		}
	}

	private void tickFluids(ServerLevel world, long time) {
		// Iterates a copy because moves and removals change fluidMarks.
		for (var mark : List.copyOf(fluidMarks.values())) {
			var block = mark.block();
			var target = target(mark);
			var bucket = buckets.get(target);
			// Expired marks and marks in unloaded chunks are removed, not kept.
			if (time >= mark.expiresAt() || !SprayPhysics.isChunkLoaded(world, block)) { remove(target, bucket, mark); continue; }
			var fluid = world.getFluidState(block);
			if (fluid.isEmpty()) { remove(target, bucket, mark); continue; }
			// Each step moves the mark by the fluid's flow scaled to 0.07.
			var flow = fluid.getFlow(world, block).scale(0.07);
			boolean top = mark.normal().y >= 0.55;
			// Top faces keep only the horizontal flow.
			if (top) flow = new Vec3(flow.x, 0.0, flow.z);
			else {
				// On side faces only the in-plane part of the flow moves the
				// mark; falling fluid also pulls it down.
				flow = flow.subtract(mark.normal().scale(flow.dot(mark.normal())));
				if (fluid.hasProperty(FlowingFluid.FALLING) && fluid.getValue(FlowingFluid.FALLING)) flow = flow.add(0, -0.075, 0);
			}
			// Still fluid leaves the mark where it is.
			if (flow.lengthSqr() < 1.0E-5) continue;
			var point = Vec3.atLowerCornerOf(block).add(mark.point()).add(flow);
			// Top marks keep their current block height; side marks are nudged 0.002 into the
			// surface so a point on the face picks the block behind it.
			var next = top ? BlockPos.containing(point.x, block.getY(), point.z) : BlockPos.containing(point.subtract(mark.normal().scale(0.002)));
			// Only move into loaded blocks of the same fluid.
			if (!SprayPhysics.isChunkLoaded(world, next) || !fluid.getType().isSame(world.getFluidState(next).getType())) continue;
			// Snap to the fluid surface height of the new block.
			double height = SprayPhysics.fluidHeight(world, next, point.x, point.z);
			// When fluidHeight gives no finite height, the mark stays.
			if (!Double.isFinite(height)) continue;
			// Top marks ride on the fluid surface; side marks can only be lowered to it, never
			// lifted.
			double y = top ? height : Math.min(point.y, height);
			point = new Vec3(point.x, y, point.z).subtract(Vec3.atLowerCornerOf(next));
			// The id is kept so clients move the same mark; the entity is null because fluid marks
			// sit on blocks.
			var advanced = new PaintMark(mark.id(), next, null, point, mark.normal(), mark.tangent(), mark.color(), mark.opacity(), mark.radius(), mark.stretch(), mark.wetUntil(), mark.expiresAt(), mark.seed(), PaintMark.stateId(world.getBlockState(next)), true, mark.refractive());
			var advancedTarget = target(advanced);
			var advancedBucket = buckets.computeIfAbsent(advancedTarget, ignored -> new Bucket());
			var occupied = advancedBucket.marks.get(Cell.of(advanced));
			// Another mark already in the destination cell blocks the move for this tick.
			if (occupied != null && occupied.id() != mark.id()) continue;
			// When the cell is unchanged, put overwrites the mark in place; otherwise the old cell
			// is cleared first, and put then adds the id back to fluidMarks.
			if (!Cell.of(mark).equals(Cell.of(advanced))) remove(target, bucket, mark);
			put(advancedTarget, advancedBucket, advanced);
		}
	}

	private void tickRunoff(ServerLevel world, long time) {
		for (var entry : List.copyOf(runoff.entrySet())) {
			var run = entry.getValue();
			// A run ends when its wet time has passed, its volume falls below 0.08, or it has
			// travelled more than 0.84 blocks.
			if (time > run.lastWet || run.volume < 0.08F || run.distance > 0.84) { runoff.remove(entry.getKey()); continue; }
			// A run that has not moved yet waits until its volume reaches 0.68, though it still
			// ends when its wet time lapses.
			if (run.volume < 0.68F && run.distance == 0.0) continue;
			if (time < run.nextStep) continue;
			// Since runoff only ticks on even game times, a 3-tick gap means a step every 4 ticks.
			run.nextStep = time + 3L;
			if (!flow(world, run)) runoff.remove(entry.getKey());
		}
	}

	private boolean flow(ServerLevel world, Run run) {
		// The drip speeds up slightly the further it has run.
		double amount = Math.min(0.124, 0.031 + run.distance * 0.32);
		// Gravity minus its part along the normal: on a wall with normal (1,0,0) this gives
		// (0,-1,0).
		var flow = DOWN.subtract(run.normal.scale(DOWN.dot(run.normal))).normalize();
		var point = run.point.add(flow.scale(amount));
		var normal = run.normal;
		var block = run.block;
		Entity entity = null;
		if (block != null) {
			if (!SprayPhysics.isChunkLoaded(world, BlockPos.containing(point))) return false;
			// Probe back into the surface; stop where the face turns too far
			// away from the current one.
			var from = point.add(normal.scale(0.11));
			// The probe runs from 0.11 in front of the surface to 0.16 behind it.
			var to = point.subtract(normal.scale(0.16));
			BlockHitResult hit = BlockGetter.traverseBlocks(from, to, world, (level, probe) -> {
				// A null result keeps traversing, so unloaded blocks are passed over.
				if (!SprayPhysics.isChunkLoaded(level, probe)) return null;
				var shape = level.getBlockState(probe).getShape(level, probe);
				return shape.clip(from, to, probe);
			}, ignored -> null);
			if (hit == null || hit.getType() == HitResult.Type.MISS) return false;
			// The new normal is the axis direction of the face hit.
			normal = Vec3.atLowerCornerOf(hit.getDirection().getStep());
			// Example: moving from a wall with normal (1,0,0) onto a floor (0,1,0) gives a dot of
			// 0 and ends the run.
			if (normal.dot(run.normal) < 0.55) return false;
			block = hit.getBlockPos();
			// Entering another block needs the painter to be a player in this level who may
			// interact there; runs without a painter skip this.
			if (run.painter != null && !block.equals(run.block) && (!(world.getEntity(run.painter) instanceof ServerPlayer painter) || !world.mayInteract(painter, block))) return false;
			point = hit.getLocation();
		} else {
			entity = world.getEntity(run.entity);
			// Entity runs stop below the entity's local y of 0, or when the entity is gone or
			// dead.
			if (entity == null || !entity.isAlive() || point.y < 0.0) return false;
		}
		float yaw = entity == null ? 0.0F : yaw(entity);
		// Local values are turned back into world space, since deposit converts entity hits to the
		// local frame again.
		var worldPoint = entity == null ? point : entity.position().add(point.yRot(-yaw));
		var worldNormal = normal.yRot(-yaw);
		var worldTangent = flow.yRot(-yaw);
		// Example: volume 1.0 gives opacity 0.26 and radius 0.019 + 0.0065 = 0.0255, below
		// deposit's 0.035 runoff threshold.
		float opacity = Mth.clamp(run.volume * 0.26F, 0.08F, 0.64F);
		deposit(world, null, new SprayPhysics.Impact(block, entity, worldPoint, worldNormal, worldTangent, run.color, opacity, 0.019F + opacity * 0.025F, 1.5F + (float) amount * 8.0F, run.seed, run.material, run.refractive), false);
		run.point = point;
		run.normal = normal;
		run.block = block;
		// Each step keeps 72% of the volume, for example 2.4 becomes 1.728, while distance grows
		// toward tickRunoff's 0.84 limit.
		run.volume *= 0.72F;
		run.distance += amount;
		return true;
	}

	private void put(PaintPackets.Target target, Bucket bucket, PaintMark mark) {
		var cell = Cell.of(mark);
		// At the cap, evict the oldest fluid mark, or else the oldest mark;
		// a new fluid mark is dropped instead.
		if (!bucket.marks.containsKey(cell) && bucket.marks.size() >= (target.entity() == null ? CHUNK_LIMIT : ENTITY_LIMIT)) {
			// Because marks keeps insertion order, the first fluid mark found is the earliest
			// inserted one.
			var oldest = bucket.marks.values().stream()
				.filter(PaintMark::fluid)
				.findFirst()
				.orElse(null);
			if (oldest == null && mark.fluid()) return;
			remove(target, bucket, oldest == null ? bucket.marks.values().iterator().next() : oldest);
		}
		bucket.marks.put(cell, mark);
		// pending keeps only the latest value per id, so several changes to one mark between syncs
		// send just the last.
		bucket.pending.put(mark.id(), mark);
		dirtyTargets.add(target);
		// Fluid marks never set the dirty flag, since writeNbt does not save them.
		if (mark.fluid()) fluidMarks.put(mark.id(), mark); else setDirty();
	}

	private void remove(PaintPackets.Target target, Bucket bucket, PaintMark mark) {
		// Acts only when the cell still maps to this exact mark, so a stale or already replaced
		// mark is left alone.
		if (!bucket.marks.remove(Cell.of(mark), mark)) return;
		// A null pending entry is sent in a DELTA as a deletion of that id.
		bucket.pending.put(mark.id(), null);
		dirtyTargets.add(target);
		fluidMarks.remove(mark.id());
		runoff.remove(mark.id());
		if (!mark.fluid()) setDirty();
	}

	// A SNAPSHOT sends the whole bucket, a DELTA its pending changes, and a DROP forgets it.
	private void sync(ServerLevel world) {
		var players = world.players();
		// Players no longer in the level lose their view entry.
		views.keySet().retainAll(players);
		if (buckets.isEmpty()) return;
		for (var player : players) {
			// Players whose client cannot receive the update channel get no packets and no stored
			// view.
			if (!ServerPlayNetworking.canSend(player, PaintPackets.UPDATE)) continue;
			var previous = views.getOrDefault(player, Set.of());
			var visible = visibleTargets(world, player);
			for (var target : previous) if (!visible.contains(target)) send(world, player, target, PaintPackets.DROP, null);
			for (var target : visible) {
				var bucket = buckets.get(target);
				// A target newly in view gets its full mark set, whatever its pending log holds.
				if (!previous.contains(target)) send(world, player, target, PaintPackets.SNAPSHOT, bucket);
				// More changes than a bucket can hold go as its snapshot, which always fits an update.
				else if (!bucket.pending.isEmpty()) send(world, player, target, bucket.pending.size() > CHUNK_LIMIT ? PaintPackets.SNAPSHOT : PaintPackets.DELTA, bucket);
			}
			views.put(player, visible);
		}

		// Runs after every player is served, so each sees the same pending log before it is
		// cleared.
		for (var target : dirtyTargets) {
			var bucket = buckets.get(target);
			bucket.pending.clear();
			// An emptied bucket is discarded here, after its deletions were sent.
			if (bucket.marks.isEmpty()) buckets.remove(target);
		}
		dirtyTargets.clear();
	}

	private Set<PaintPackets.Target> visibleTargets(ServerLevel world, ServerPlayer player) {
		var visible = new HashSet<PaintPackets.Target>();
		var chunk = player.chunkPosition();
		// Chunk buckets within the server view distance, capped at 7 chunks.
		int radius = Math.min(7, world.getServer().getPlayerList().getViewDistance());
		for (int x = chunk.x() - radius; x <= chunk.x() + radius; x++) {
			for (int z = chunk.z() - radius; z <= chunk.z() + radius; z++) {
				addVisible(visible, new PaintPackets.Target(ChunkPos.pack(x, z), null));
			}
		}

		var local = new PaintPackets.Target(0L, player.getUUID());
		addVisible(visible, local);
		// Entity buckets come from entities within 64 blocks of the player's box that have a
		// bucket; the player is excluded from that search and added separately above.
		for (var entity : world.getEntities(player, player.getBoundingBox().inflate(64.0), candidate -> buckets.containsKey(new PaintPackets.Target(0L, candidate.getUUID())))) {
			addVisible(visible, new PaintPackets.Target(0L, entity.getUUID()));
		}
		return visible;
	}

	private void addVisible(Set<PaintPackets.Target> visible, PaintPackets.Target target) {
		var bucket = buckets.get(target);
		// Empty buckets are left out, so a target whose last mark went away leaves the view and
		// gets a DROP.
		if (bucket != null && !bucket.marks.isEmpty()) visible.add(target);
	}

	private static void send(ServerLevel world, ServerPlayer player, PaintPackets.Target target, int type, Bucket bucket) {
		var changes = new ArrayList<PaintPackets.Change>();
		// A DROP carries an empty change list, and its bucket may be null.
		if (type == PaintPackets.SNAPSHOT) bucket.marks.values().forEach(mark -> changes.add(new PaintPackets.Change(mark.id(), mark)));
		else if (type == PaintPackets.DELTA) bucket.pending.forEach((id, mark) -> changes.add(new PaintPackets.Change(id, mark)));
		ServerPlayNetworking.send(player, new PaintPackets.Update(world.dimension().identifier(), type, target, changes));
	}

	CompoundTag writeNbt() {
		var nbt = new CompoundTag();
		var saved = new ListTag();
		// Fluid marks are skipped, so they do not survive a save.
		for (var bucket : buckets.values()) for (var mark : bucket.marks.values()) if (!mark.fluid()) saved.add(mark.toNbt());
		// next_id is saved so ids keep increasing after a reload.
		nbt.putLong("next_id", nextId);
		nbt.put("marks", saved);
		return nbt;
	}

	static PaintStore readNbt(CompoundTag nbt) {
		var store = new PaintStore();
		store.nextId = Math.max(1L, nbt.getLongOr("next_id", 1L));
		var saved = nbt.getListOrEmpty("marks");
		for (int i = 0; i < saved.size(); i++) {
			var savedMark = saved.getCompound(i);
			// Entries that are not compounds are skipped.
			if (savedMark.isEmpty()) continue;
			var mark = PaintMark.fromNbt(savedMark.get());
			var target = target(mark);
			var bucket = store.buckets.computeIfAbsent(target, ignored -> new Bucket());
			// Marks past a bucket's cap are skipped in list order.
			if (bucket.marks.size() >= (target.entity() == null ? CHUNK_LIMIT : ENTITY_LIMIT)) continue;
			bucket.marks.put(Cell.of(mark), mark);
			// nextId ends above the largest loaded id, even if next_id was saved lower.
			store.nextId = Math.max(store.nextId, mark.id() + 1L);
		}
		return store;
	}

	private static PaintPackets.Target target(PaintMark mark) {
		// Rebuilds a mark's bucket key the same way deposit does.
		return new PaintPackets.Target(mark.block() == null ? 0L : ChunkPos.pack(mark.block()), mark.entity());
	}

	private static float yaw(Entity entity) {
		// Living entities use their body rotation, others their yaw; the result is in radians.
		float degrees = entity instanceof LivingEntity living ? living.yBodyRot : entity.getYRot();
		return degrees * Mth.DEG_TO_RAD;
	}

	private static Vec3 localPoint(Entity entity, Vec3 point) {
		return localVector(entity, point.subtract(entity.position()));
	}

	private static Vec3 localVector(Entity entity, Vec3 vector) {
		// Rotating about Y by the yaw gives the entity frame; flow applies the reverse with the
		// negative yaw.
		return vector.yRot(yaw(entity));
	}

	// Mixes the channels of two RGB colors; wet paint darkens where they differ.
	private static int blend(int newColor, int oldColor, float oldWeight, boolean wet) {
		int result = 0;
		// Shifts 0, 8 and 16 cover three 8-bit channels; bits above 23 are left zero in the
		// result.
		for (int shift = 0; shift <= 16; shift += 8) {
			float newer = ((newColor >> shift) & 255) / 255.0F;
			float older = ((oldColor >> shift) & 255) / 255.0F;
			float mixed = Mth.lerp(oldWeight, newer, older);
			// The darkening peaks at an even mix: oldWeight 0.5 with channels 1.0 and 0.0 gives
			// 0.5 − 1 × 0.25 × 0.36 = 0.41, stored as 105.
			if (wet) mixed -= Math.abs(newer - older) * oldWeight * (1.0F - oldWeight) * 0.36F;
			result |= Math.round(mixed * 255.0F) << shift;
		}
		return result;
	}

	/**
	 * Two marks share a cell when their block, quantized point, rounded normal and both flags
	 * match.
	 */
	private record Cell(BlockPos block, int x, int y, int z, int nx, int ny, int nz, boolean fluid, boolean refractive) {
		static Cell of(PaintMark mark) { return of(mark.block(), mark.point(), mark.normal(), mark.fluid(), mark.refractive()); }
		static Cell of(BlockPos block, Vec3 point, Vec3 normal, boolean fluid, boolean refractive) {
			// Normals round per axis, so (0.7, 0.7, 0) becomes (1, 1, 0).
			return new Cell(block, quantize(point.x), quantize(point.y), quantize(point.z), (int) Math.round(normal.x), (int) Math.round(normal.y), (int) Math.round(normal.z), fluid, refractive);
		}

		private static int quantize(double coordinate) {
			// Snap to an 18-per-block grid, rounding to the nearest step.
			return Mth.floor(coordinate * 18.0 + 0.5);
		}
	}

	/**
	 * marks maps each cell to its live mark in insertion order; pending maps ids to their latest
	 * value, or null for a deletion, since the last sync.
	 */
	private static final class Bucket {
		final Map<Cell, PaintMark> marks = new LinkedHashMap<>();
		final Map<Long, PaintMark> pending = new LinkedHashMap<>();
	}

	/**
	 * Mutable state of one drip; block runs keep their point in world coordinates, entity runs in
	 * the entity's frame.
	 */
	private static final class Run {
		final UUID entity; final long seed; final SprayPhysics.Material material; final boolean refractive;
		BlockPos block; Vec3 point, normal; int color; UUID painter; float volume; long lastWet, nextStep; double distance;
		Run(PaintMark mark, SprayPhysics.Material material, long time) {
			entity = mark.entity();
			seed = mark.seed();
			block = mark.block();
			// Block marks are moved into world space here; entity marks stay local.
			point = block == null ? mark.point() : Vec3.atLowerCornerOf(block).add(mark.point());
			normal = mark.normal(); color = mark.color(); this.material = material; refractive = mark.refractive();
			// A new run waits 4 ticks before its first step and stays alive 12 ticks unless
			// deposit extends lastWet.
			lastWet = time + 12L; nextStep = time + 4L;
		}
	}
}
