/*
 * Turns paint marks into camera-relative decal polygons and feeds them to the paint pipelines in
 * several passes. During beginFrame, block and fluid marks are projected onto block surfaces and
 * sorted into an early batch for opaque blocks and a late batch for translucent ones. Entity marks
 * are projected onto surfaces captured while each entity is submitted, and land in a third, worn
 * batch. The static frame and drawCalls fields carry one frame's batches and staged draws between
 * calls, while a thread-local holds the capture target that recordModel and recordGeometry write
 * into. Pigment, wet sheen and refraction are staged as vertex draws, and refraction from all
 * three batches is combined into one draw issued last.
 */
package dev.ixdatia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.commands.RenderPass;

import dev.ixdatia.PaintMark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.minecraft.client.model.Model;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.UvMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws paint marks on blocks, fluids and entities each frame. Calls run in order: beginFrame,
 * stageFrame, drawOpaque, captureEntity per entity, then finishFrame, which clears the per-frame
 * state. The mesh caches persist across frames, keyed by mark id.
 */
public final class PaintRenderer {
    /**
     * Squared 96-block limit, compared against squared distances so no square root is needed; for
     * example, an offset of 90 blocks gives 8100, which is under 9216.
     */
    private static final double MAX_DRAW_DISTANCE_SQUARED = 96.0 * 96.0;
    /**
     * Distance each emitted vertex is pushed along the patch normal, so the decal sits just in
     * front of the surface it covers.
     */
    private static final double NORMAL_BIAS = 0.00025;
    /**
     * Lowest cosine between a surface normal and the mark normal for that surface to receive
     * paint; faces turned more than about 83 degrees away, or facing back, are skipped.
     */
    private static final double MIN_INCIDENCE = 0.12;
    /**
     * Alpha below one 8-bit step is not emitted, and refractive patches below it are not batched.
     */
    private static final float MIN_ALPHA = 1.0f / 255.0f;
    /**
     * Center of a unit block in block-local coordinates, used to tell whether a patch lies on the
     * block boundary.
     */
    private static final Vec3 BLOCK_CENTER = new Vec3(0.5, 0.5, 0.5);

    /**
     * Cached block projections keyed by mark id, reused while the mark, block state, model and
     * exposed-side mask are unchanged; beginFrame drops ids that are no longer present.
     */
    private static final Map<Long, BlockMesh> BLOCK_MESHES = new HashMap<>();
    /**
     * Entity projections in face-local space keyed by mark id; only non-empty results are stored,
     * so a failed binding is retried next frame.
     */
    private static final Map<Long, EntityMesh> ENTITY_MESHES = new HashMap<>();
    /**
     * Per-frame batches, set by beginFrame and nulled by finishFrame or clear.
     */
    private static Frame frame;
    /**
     * Capture target for the entity currently being submitted on this thread; recordModel and
     * recordGeometry do nothing while it is unset.
     */
    private static final ThreadLocal<PaintEntitySurfaces> ENTITY_CAPTURE = new ThreadLocal<>();
    /**
     * Staged draws for the current frame; a non-null value means stageFrame already ran, so
     * staging is not repeated.
     */
    private static DrawCalls drawCalls;

    private PaintRenderer() {
    }

    public static void initialize() {
        PaintPipelines.initialize();
    }

    public static void close() {
        PaintPipelines.close();
    }

    /**
     * Drops the per-frame state and both mesh caches, so the next frame rebuilds every projection.
     */
    public static void clear() {
        frame = null;
        drawCalls = null;
        BLOCK_MESHES.clear();
        ENTITY_MESHES.clear();
    }

    /**
     * marks is iterated twice, here and again in collectBlocks, so it must support repeated
     * iteration.
     */
    public static void beginFrame(LevelExtractionContext context, Iterable<PaintMark> marks) {
        Map<UUID, List<PaintMark>> entities = new HashMap<>();
        Set<Long> active = new HashSet<>();
        for (PaintMark mark : marks) {
            active.add(mark.id());
            if (mark.entity() != null) {
                entities.computeIfAbsent(mark.entity(), ignored -> new ArrayList<>()).add(mark);
            }
        }
        // Pruning both caches to the ids present this frame stops them from growing with marks
        // that are gone.
        BLOCK_MESHES.keySet().retainAll(active);
        ENTITY_MESHES.keySet().retainAll(active);
        ClientLevel world = context.level();
        CameraRenderState camera = context.levelState().cameraRenderState;
        DrawBatch early = new DrawBatch();
        DrawBatch late = new DrawBatch();
        collectBlocks(world, camera, marks, early, late);
        // The view rotation is copied, so later changes to the camera state do not alter the
        // matrix the staged draws use.
        frame = new Frame(
            new Matrix4f(camera.viewRotationMatrix),
            world.getGameTime(),
            entities,
            early,
            late,
            new DrawBatch()
        );
    }

    /**
     * Runs submit once in every case. When the entity is visible, within range and has marks,
     * submit runs inside a capture so its rendered faces are recorded; each mark is then projected
     * onto those faces into the worn batch. x, y and z are treated as an offset whose squared
     * length must not exceed 9216.
     */
    public static void captureEntity(
        EntityRenderState state,
        UUID id,
        float entityYaw,
        double x,
        double y,
        double z,
        Runnable submit
    ) {
        Frame current = frame;
        List<PaintMark> marks = current == null || id == null || state.isInvisible
                || x * x + y * y + z * z > MAX_DRAW_DISTANCE_SQUARED
            ? null
            : current.entities.get(id);
        if (marks == null) {
            submit.run();
            return;
        }

        PaintEntitySurfaces surfaces = new PaintEntitySurfaces();
        // The previous capture is restored afterwards, so a nested capture does not end the outer
        // one.
        PaintEntitySurfaces previous = ENTITY_CAPTURE.get();
        ENTITY_CAPTURE.set(surfaces);
        try {
            submit.run();
        } finally {
            if (previous == null) {
                ENTITY_CAPTURE.remove();
            } else {
                ENTITY_CAPTURE.set(previous);
            }
        }

        Map<PaintEntitySurfaces.FaceKey, PaintEntitySurfaces.Face> faces = surfaces.faces();
        if (faces.isEmpty()) {
            return;
        }
        // Living entities use their body rotation and others use entityYaw; mark vectors are
        // turned about the Y axis by the negated yaw in radians, so a yaw of 90 degrees gives
        // about -1.571.
        float bodyYaw = state instanceof LivingEntityRenderState living ? living.bodyRot : entityYaw;
        float rotation = -bodyYaw * Mth.DEG_TO_RAD;
        Vec3 position = new Vec3(x, y, z);
        for (PaintMark mark : marks) {
            EntityMesh mesh = ENTITY_MESHES.get(mark.id());
            // A cached mesh is rebuilt when the mark geometry changed or when a face it used is
            // missing or has a new signature.
            if (mesh == null || !mesh.matches(mark, faces)) {
                Vec3 origin = position.add(mark.point().yRot(rotation));
                Vec3 normal = mark.normal().yRot(rotation).normalize();
                Vec3 tangent = mark.tangent().yRot(rotation).normalize();
                mesh = bindEntity(mark, origin, normal, tangent, faces);
                if (!mesh.patches.isEmpty()) {
                    ENTITY_MESHES.put(mark.id(), mesh);
                }
            }
            // Each frame the stored face-local vertices go back through face.world of the matching
            // face; the draw uses this frame's mark, so changes to color or opacity need no
            // rebuild.
            for (AnchoredPatch patch : mesh.patches) {
                PaintEntitySurfaces.Face face = faces.get(patch.key);
                List<PaintGeometry.ProjectedVertex> vertices = new ArrayList<>(patch.vertices.size());
                for (PaintGeometry.ProjectedVertex vertex : patch.vertices) {
                    vertices.add(new PaintGeometry.ProjectedVertex(face.world(vertex.point()), vertex.u(), vertex.v(), 0.0));
                }
                // Vertices are already placed by face.world, so the offset is zero; light comes
                // from the entity state and fade stays at full.
                current.worn.add(new DrawPatch(
                    mark,
                    new Patch(vertices, face.normal()),
                    Vec3.ZERO,
                    state.lightCoords,
                    1.0f
                ));
            }
        }
    }

    /**
     * Renders the model into the active capture's buffer for layer, and returns early when no
     * capture is active or the capture gives no buffer for that layer; setupAnim runs first so the
     * recorded faces match this frame's pose.
     */
    public static <S> void recordModel(
        Model<? super S> model,
        S state,
        PoseStack matrices,
        RenderType layer,
        int light,
        int overlay,
        int color,
        UvMapping uvMapping
    ) {
        PaintEntitySurfaces surfaces = ENTITY_CAPTURE.get();
        if (surfaces == null) {
            return;
        }
        VertexConsumer consumer = surfaces.getBuffer(layer);
        if (consumer == null) {
            return;
        }
        model.setupAnim(state);
        model.renderToBuffer(
            matrices,
            uvMapping == null ? consumer : uvMapping.wrap(consumer),
            light,
            overlay,
            color
        );
    }

    /**
     * Counterpart of recordModel for custom geometry, rendered with the top entry of the pose
     * stack.
     */
    public static void recordGeometry(
        PoseStack matrices,
        RenderType layer,
        SubmitNodeCollector.CustomGeometryRenderer geometry
    ) {
        PaintEntitySurfaces surfaces = ENTITY_CAPTURE.get();
        if (surfaces == null) {
            return;
        }
        VertexConsumer consumer = surfaces.getBuffer(layer);
        if (consumer != null) {
            geometry.render(matrices.last(), consumer);
        }
    }

    /**
     * Finds one contact point on the captured faces near the rotated mark origin, then projects
     * the mark from that point onto every facing face; if no face lies within the snap radius, the
     * returned mesh has no patches.
     */
    private static EntityMesh bindEntity(
        PaintMark mark,
        Vec3 origin,
        Vec3 normal,
        Vec3 tangent,
        Map<PaintEntitySurfaces.FaceKey, PaintEntitySurfaces.Face> faces
    ) {
        Vec3 contact = null;
        double closest = Double.POSITIVE_INFINITY;
        // Snap radius is the mark radius clamped to 0.17..0.36, so a radius of 0.5 gives 0.36 and
        // 0.1 gives 0.17.
        double snapRadius = Math.max(0.17, Math.min(0.36, mark.radius()));
        for (PaintEntitySurfaces.Face face : faces.values()) {
            if (face.normal().dot(normal) < MIN_INCIDENCE) {
                continue;
            }
            Vec3 point = PaintGeometry.closestPoint(face.points(), face.normal(), origin);
            Vec3 delta = point.subtract(origin);
            // depth is the offset along the mark normal and planar is the squared offset across
            // it; the max keeps small negative rounding results at zero.
            double depth = delta.dot(normal);
            double planar = Math.max(0.0, delta.lengthSqr() - depth * depth);
            // Squared sideways distance weighs far more than depth; for example, planar 0.01 with
            // depth 0.2 scores 0.03 + 0.024 = 0.054.
            double score = planar * 3.0 + Math.abs(depth) * 0.12;
            // A depth beyond 0.85 rejects faces too far in front of or behind the mark.
            if (planar <= snapRadius * snapRadius && Math.abs(depth) <= 0.85 && score < closest) {
                contact = point;
                closest = score;
            }
        }
        if (contact == null) {
            return new EntityMesh(mark, List.of());
        }

        // Projection depth is 0.42 of the radius clamped to 0.036..0.16, so a radius of 0.2 gives
        // 0.084.
        double depth = Math.max(0.036, Math.min(0.16, mark.radius() * 0.42));
        List<AnchoredPatch> patches = new ArrayList<>();
        for (Map.Entry<PaintEntitySurfaces.FaceKey, PaintEntitySurfaces.Face> entry : faces.entrySet()) {
            PaintEntitySurfaces.Face face = entry.getValue();
            if (face.normal().dot(normal) < MIN_INCIDENCE) {
                continue;
            }
            List<PaintGeometry.ProjectedVertex> polygon = PaintGeometry.project(
                face.points(),
                contact,
                normal,
                tangent,
                mark.radius(),
                mark.stretch(),
                depth
            );
            // Clipped polygons with fewer than three vertices have no area and are dropped.
            if (polygon.size() < 3) {
                continue;
            }
            // Store vertices in face-local space so the decal follows the animated model
            List<PaintGeometry.ProjectedVertex> anchored = new ArrayList<>(polygon.size());
            for (PaintGeometry.ProjectedVertex vertex : polygon) {
                anchored.add(new PaintGeometry.ProjectedVertex(face.local(vertex.point()), vertex.u(), vertex.v(), 0.0));
            }
            // The face signature is kept so that matches can detect when this face changes.
            patches.add(new AnchoredPatch(entry.getKey(), face.signature(), anchored));
        }
        return new EntityMesh(mark, patches);
    }


    /**
     * Stages the early and late pigment and sheen once per frame; does nothing when there is no
     * frame or staging already happened.
     */
    public static void stageFrame() {
        Frame current = frame;
        if (current == null || drawCalls != null) {
            return;
        }
        long time = current.time;
        // Early pigment holds opaque block patches, late pigment translucent ones. Entities are
        // submitted after the opaque pass, so their patches and the refraction are staged in
        // finishFrame.
        PigmentCalls early = stagePigment(current.early.pigment, time);
        PigmentCalls late = stagePigment(current.late.pigment, time);
        // Upload runs only when at least one draw was staged.
        if (!early.empty() || !late.empty()) {
            PaintPipelines.upload();
        }
        drawCalls = new DrawCalls(current.view, early, late);
    }

    /**
     * Stages one pigment draw over all decals, plus one sheen draw only when at least one mark is
     * still wet at time; an empty list yields two null draws.
     */
    private static PigmentCalls stagePigment(List<DrawPatch> decals, long time) {
        if (decals.isEmpty()) {
            return new PigmentCalls(null, null);
        }
        StagedVertexBuffer.Draw pigment = PaintPipelines.stage(consumer -> {
            for (DrawPatch patch : decals) {
                // Pigment alpha is the mark opacity scaled by its fade; emit skips anything under
                // MIN_ALPHA.
                emit(consumer, patch, patch.mark.color(), patch.mark.opacity() * patch.fade);
            }
        });
        StagedVertexBuffer.Draw sheen = decals.stream().noneMatch(patch -> patch.mark.wetUntil() > time)
            ? null
            : PaintPipelines.stage(consumer -> {
                for (DrawPatch patch : decals) {
                    emitSheen(consumer, patch, time);
                }
            });
        return new PigmentCalls(pigment, sheen);
    }

    /**
     * Draws early pigment into the opaque render pass and records that it did, so finishFrame does
     * not draw it again.
     */
    public static void drawOpaque(GameRenderer renderer, RenderPass pass) {
        DrawCalls calls = drawCalls;
        if (calls == null || calls.early.empty()) {
            return;
        }
        PaintPipelines.drawPigment(renderer, pass, calls.view, calls.early.pigment, calls.early.sheen);
        calls.opaqueDrawn = true;
    }

    /**
     * Per-frame fields are cleared before any drawing, so a failure below leaves no stale frame,
     * and endFrame runs in every case once calls exist. Early pigment is drawn here only if
     * drawOpaque skipped it, followed by worn, late and refraction in that order.
     */
    public static void finishFrame(GameRenderer renderer) {
        Frame current = frame;
        DrawCalls calls = drawCalls;
        frame = null;
        drawCalls = null;
        if (calls == null) {
            return;
        }
        try {
            if (!calls.opaqueDrawn) {
                PaintPipelines.drawPigment(renderer, calls.view, calls.early.pigment, calls.early.sheen);
            }
            // All refraction goes into a single draw.
            PigmentCalls worn = stagePigment(current.worn.pigment, current.time);
            List<DrawPatch> refractive = new ArrayList<>(current.early.refraction);
            refractive.addAll(current.worn.refraction);
            refractive.addAll(current.late.refraction);
            StagedVertexBuffer.Draw refraction = refractive.isEmpty()
                ? null
                : PaintPipelines.stage(consumer -> emitRefraction(consumer, refractive, current.time));
            // Early and late draws were uploaded in stageFrame, so only newly staged worn and
            // refraction draws need another upload.
            if (!worn.empty() || refraction != null) {
                PaintPipelines.upload();
            }
            PaintPipelines.drawPigment(renderer, calls.view, worn.pigment, worn.sheen);
            PaintPipelines.drawPigment(renderer, calls.view, calls.late.pigment, calls.late.sheen);
            PaintPipelines.drawRefraction(renderer, calls.view, refraction);
        } finally {
            PaintPipelines.endFrame();
        }
    }

    /**
     * Projects each block or fluid mark that is unexpired, in range, in a loaded chunk and inside
     * the frustum into camera-relative patches, then sorts them into the early or late batch.
     */
    private static void collectBlocks(
        ClientLevel world,
        CameraRenderState cameraState,
        Iterable<PaintMark> marks,
        DrawBatch early,
        DrawBatch late
    ) {
        Vec3 camera = cameraState.pos;
        long time = world.getGameTime();
        for (PaintMark mark : marks) {
            BlockPos pos = mark.block();
            // An expiresAt of zero or below means the mark never expires.
            if (pos == null || mark.expiresAt() > 0 && time >= mark.expiresAt()) {
                continue;
            }
            Vec3 position = Vec3.atLowerCornerOf(pos);
            // Chunk coordinates are block coordinates shifted right by 4, so x = 17 gives chunk 1
            // and x = -1 gives chunk -1; the block box is grown by 0.16 on each side before the
            // frustum test.
            if (
                camera.distanceToSqr(position) > MAX_DRAW_DISTANCE_SQUARED
                    || !world.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)
                    || cameraState.cullFrustum != null
                    && !cameraState.cullFrustum.isVisible(new AABB(pos).inflate(0.16))
            ) {
                continue;
            }
            BlockState state = world.getBlockState(pos);
            // Solid-block marks are dropped once the block's state id no longer matches the one
            // stored on the mark.
            if (!mark.fluid() && PaintMark.stateId(state) != mark.stateId()) {
                continue;
            }
            BlockStateModel model = PaintBlockSurfaces.model(state);
            // Fluids, block entities not rendered through their model, and models reporting
            // material flag 1 go to the late batch.
            boolean translucent = mark.fluid()
                || state.hasBlockEntity() && state.getRenderShape() != RenderShape.MODEL
                || model.hasMaterialFlag(1);
            DrawBatch batch = translucent ? late : early;
            List<Patch> patches = mark.fluid()
                ? fluidMesh(world, pos, state, mark)
                : blockMesh(world, pos, state, model, mark);
            // Fluid marks fade out over the last 34 ticks before expiry, so 17 ticks left gives
            // 0.5; other marks keep full strength.
            float fade = mark.fluid() ? Mth.clamp((mark.expiresAt() - time) / 34.0f, 0.0f, 1.0f) : 1.0f;
            // Patch vertices are block-local, so adding the block origin minus the camera makes
            // them camera-relative.
            Vec3 offset = position.subtract(camera);
            for (Patch patch : patches) {
                Vec3 first = patch.vertices.get(0).point();
                Direction side = Direction.getApproximateNearest(patch.normal);
                // Patches on the block boundary take their light from the neighbouring block
                boolean border = first.subtract(BLOCK_CENTER).dot(patch.normal) > 0.49;
                // The border test holds when the first vertex sits within 0.01 of the block face
                // its normal points to; for example, a top patch at y = 1 gives 0.5 > 0.49 and
                // reads light from the block above. Fluids always take light from the neighbour.
                BlockPos lightPos = border || mark.fluid() ? pos.relative(side) : pos;
                int light = LightCoordsUtil.getLightCoords(world, lightPos);
                batch.add(new DrawPatch(mark, patch, offset, light, fade));
            }
        }
    }

    /**
     * Returns the cached patches when the mark is equal and the state object, model object and
     * exposed-side mask are the same; otherwise it rebuilds and replaces the cache entry.
     */
    private static List<Patch> blockMesh(
        ClientLevel world,
        BlockPos pos,
        BlockState state,
        BlockStateModel model,
        PaintMark mark
    ) {
        int exposed = PaintBlockSurfaces.exposedSides(world, pos, state);
        BlockMesh saved = BLOCK_MESHES.get(mark.id());
        if (
            saved != null
                && saved.mark.equals(mark)
                && saved.state == state
                && saved.model == model
                && saved.exposed == exposed
        ) {
            return saved.patches;
        }
        List<List<Vec3>> surfaces = PaintBlockSurfaces.block(world, pos, state, model, exposed);
        List<Patch> patches = projectBlock(mark, surfaces, false);
        BLOCK_MESHES.put(mark.id(), new BlockMesh(mark, state, model, exposed, patches));
        return patches;
    }

    /**
     * Fluid patches are rebuilt every frame and never cached.
     */
    private static List<Patch> fluidMesh(ClientLevel world, BlockPos pos, BlockState state, PaintMark mark) {
        return projectBlock(mark, PaintBlockSurfaces.fluid(world, pos, state.getFluidState()), true);
    }

    /**
     * For solid blocks the origin is first moved along the mark normal onto the nearest facing
     * surface, and the mark yields no patches if that surface point is more than 0.26 from the
     * mark point. Fluids skip this snap.
     */
    private static List<Patch> projectBlock(PaintMark mark, List<List<Vec3>> surfaces, boolean fluid) {
        List<Patch> result = new ArrayList<>();
        double nearest = Double.POSITIVE_INFINITY;
        double depthOffset = 0.0;
        Vec3 normal = mark.normal();
        Vec3 origin = mark.point();
        if (!fluid) {
            // Snap the origin onto the nearest facing surface
            for (List<Vec3> surface : surfaces) {
                Vec3 faceNormal = PaintGeometry.normal(surface);
                if (faceNormal.dot(normal) < MIN_INCIDENCE) {
                    continue;
                }
                Vec3 contact = PaintGeometry.closestPoint(surface, faceNormal, origin);
                double distance = contact.distanceToSqr(origin);
                if (distance < nearest) {
                    nearest = distance;
                    // Only the component along the mark normal is kept, so the origin slides along
                    // the normal and not sideways.
                    depthOffset = contact.subtract(origin).dot(normal);
                }
            }
            if (nearest > 0.26 * 0.26) {
                return List.of();
            }
            origin = origin.add(normal.scale(depthOffset));
        }
        // Solid projection depth is 0.44 of the radius clamped to 0.045..0.18, so a radius of 0.2
        // gives 0.088; fluids use a full block.
        double depth = fluid ? 1.0 : Math.max(0.045, Math.min(0.18, mark.radius() * 0.44));
        for (List<Vec3> surface : surfaces) {
            Vec3 faceNormal = PaintGeometry.normal(surface);
            if (faceNormal.dot(normal) < MIN_INCIDENCE) {
                continue;
            }
            List<PaintGeometry.ProjectedVertex> vertices = PaintGeometry.project(
                surface,
                origin,
                normal,
                mark.tangent(),
                mark.radius(),
                mark.stretch(),
                depth
            );
            if (vertices.size() >= 3) {
                result.add(new Patch(vertices, faceNormal));
            }
        }
        return result;
    }

    /**
     * Wetness fades over the last 26 ticks, so 13 ticks left gives 0.5.
     */
    private static void emitSheen(VertexConsumer consumer, DrawPatch patch, long time) {
        float wetness = Mth.clamp((patch.mark.wetUntil() - time) / 26.0f, 0.0f, 1.0f);
        if (wetness <= 0.0f) {
            return;
        }
        // Wet highlight grows stronger at grazing view angles
        Vec3 direction = patch.patch.vertices.get(0).point().add(patch.offset).normalize();
        double grazing = 1.0 - Math.min(1.0, Math.abs(direction.dot(patch.patch.normal)));
        // Before wetness, fade and opacity are applied, alpha runs from 0.10 when the direction
        // lies along the normal to 0.24 when it is perpendicular.
        float alpha = (float)(0.10 + grazing * 0.14) * wetness * patch.fade * patch.mark.opacity();
        // The sheen uses one fixed color regardless of the mark's own color.
        emit(consumer, patch, 0xe9f2ff, alpha);
    }

    /**
     * Emits every refractive patch into one stream, using the same 26-tick wetness ramp as the
     * sheen.
     */
    private static void emitRefraction(VertexConsumer consumer, List<DrawPatch> patches, long time) {
        for (DrawPatch patch : patches) {
            float wetness = Mth.clamp((patch.mark.wetUntil() - time) / 26.0f, 0.0f, 1.0f);
            // Red channel carries wetness, blue channel a per-mark seed
            int wetnessAndSeed = Math.round(wetness * 255.0f) << 16 | (int)((patch.mark.seed() >>> 2) & 0xffL);
            emit(consumer, patch, wetnessAndSeed, patch.mark.opacity() * patch.fade);
        }
    }

    /**
     * Quads are emitted as they are, and other polygons are split into triangles.
     */
    private static void emit(VertexConsumer consumer, DrawPatch patch, int rgb, float alpha) {
        if (alpha < MIN_ALPHA) {
            return;
        }
        // For example, an alpha of 0.5 becomes 128.
        int a = Mth.clamp(Math.round(alpha * 255.0f), 0, 255);
        Vec3 normal = patch.patch.normal;
        Vec3 offset = patch.offset.add(normal.scale(NORMAL_BIAS));
        // The two low bits of the seed pick this mark's texture quadrant.
        int variant = (int)(patch.mark.seed() & 3L);
        List<PaintGeometry.ProjectedVertex> vertices = patch.patch.vertices;
        if (vertices.size() == 4) {
            for (PaintGeometry.ProjectedVertex vertex : vertices) {
                emitVertex(consumer, vertex, normal, offset, rgb, a, patch.light, variant);
            }
        } else {
            // Fan triangulation, each triangle emitted as a degenerate quad
            for (int i = 1; i + 1 < vertices.size(); i++) {
                emitVertex(consumer, vertices.get(0), normal, offset, rgb, a, patch.light, variant);
                emitVertex(consumer, vertices.get(i), normal, offset, rgb, a, patch.light, variant);
                emitVertex(consumer, vertices.get(i + 1), normal, offset, rgb, a, patch.light, variant);
                emitVertex(consumer, vertices.get(i + 1), normal, offset, rgb, a, patch.light, variant);
            }
        }
    }

    private static void emitVertex(
        VertexConsumer consumer,
        PaintGeometry.ProjectedVertex vertex,
        Vec3 normal,
        Vec3 offset,
        int rgb,
        int alpha,
        int light,
        int variant
    ) {
        Vec3 p = vertex.point().add(offset);
        consumer.addVertex((float)p.x, (float)p.y, (float)p.z);
        // Pick one of four texture quadrants, inset slightly to avoid bleeding
        float u = (float)((variant & 1) * 0.5 + 2 / 512.0 + vertex.u() * 252.0 / 512.0);
        float v = (float)((variant >>> 1) * 0.5 + 2 / 512.0 + vertex.v() * 252.0 / 512.0);
        // Channels are unpacked from rgb with red in bits 16..23, green in 8..15 and blue in 0..7.
        consumer.setColor(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff, alpha)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal((float)normal.x, (float)normal.y, (float)normal.z);
    }

    /**
     * One frame's view matrix, game time, marks grouped by entity id, and the early, late and worn
     * batches.
     */
    private record Frame(
        Matrix4f view,
        long time,
        Map<UUID, List<PaintMark>> entities,
        DrawBatch early,
        DrawBatch late,
        DrawBatch worn
    ) {
    }

    /**
     * Polygon of projected vertices together with the normal of the surface it lies on.
     */
    private record Patch(List<PaintGeometry.ProjectedVertex> vertices, Vec3 normal) {
    }

    /**
     * offset is added to every vertex when emitted, and fade scales the opacity.
     */
    private record DrawPatch(PaintMark mark, Patch patch, Vec3 offset, int light, float fade) {
    }

    private record BlockMesh(
        PaintMark mark,
        BlockState state,
        BlockStateModel model,
        int exposed,
        List<Patch> patches
    ) {
    }

    /**
     * Vertices in the local space of the face named by key, together with that face's signature at
     * binding time.
     */
    private record AnchoredPatch(PaintEntitySurfaces.FaceKey key, int signature, List<PaintGeometry.ProjectedVertex> vertices) {
    }

    private record EntityMesh(PaintMark mark, List<AnchoredPatch> patches) {
        /**
         * Requires exact equality of point, normal, tangent, radius and stretch, plus every used
         * face being present with the same signature; color, opacity and wetness are not compared
         * because they are read from the current mark at draw time.
         */
        boolean matches(PaintMark candidate, Map<PaintEntitySurfaces.FaceKey, PaintEntitySurfaces.Face> faces) {
            if (
                !mark.point().equals(candidate.point())
                    || !mark.normal().equals(candidate.normal())
                    || !mark.tangent().equals(candidate.tangent())
                    || mark.radius() != candidate.radius()
                    || mark.stretch() != candidate.stretch()
            ) {
                return false;
            }
            for (AnchoredPatch patch : patches) {
                PaintEntitySurfaces.Face face = faces.get(patch.key);
                if (face == null || face.signature() != patch.signature) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Splits patches by whether their mark is refractive; refractive patches too faint to show are
     * dropped here, while pigment patches are filtered later in emit.
     */
    private record DrawBatch(List<DrawPatch> pigment, List<DrawPatch> refraction) {
        DrawBatch() {
            this(new ArrayList<>(), new ArrayList<>());
        }

        void add(DrawPatch patch) {
            if (!patch.mark.refractive()) {
                pigment.add(patch);
            } else if (patch.mark.opacity() * patch.fade >= MIN_ALPHA) {
                refraction.add(patch);
            }
        }
    }

    private record PigmentCalls(
        StagedVertexBuffer.Draw pigment,
        StagedVertexBuffer.Draw sheen
    ) {
        /**
         * True when neither draw was staged.
         */
        boolean empty() {
            return pigment == null && sheen == null;
        }
    }

    /**
     * Mutable so that drawOpaque can record that the early draws were issued.
     */
    private static final class DrawCalls {
        final Matrix4f view;
        final PigmentCalls early;
        final PigmentCalls late;
        boolean opaqueDrawn;

        DrawCalls(
            Matrix4f view,
            PigmentCalls early,
            PigmentCalls late
        ) {
            this.view = view;
            this.early = early;
            this.late = late;
        }
    }
}
