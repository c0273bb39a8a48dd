// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.entity;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final float width;
    private final float height;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot, yRotO, xRot;
    private RemovalReason removalReason;

    public Entity(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public float getEyeHeight() {
        return height * 0.85F;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    /** The look direction from the pitch and yaw, in degrees as the game counts them. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored: the game blends the last and current rotation, while this uses
        // the current pitch and yaw.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Turns to look at a point. */
    public void lookAt(Vec3 target) {
        Vec3 d = target.subtract(getEyePosition());
        // Unlike the game, the last tick's yaw is left as it was, so getYRot(partialTick) still
        // blends from the old angle until the next tick.
        setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        xRot = (float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
    }

    /** The stand-in's entities move only when placed. */
    public Vec3 getDeltaMovement() {
        return Vec3.ZERO;
    }

    public AABB getBoundingBox() {
        return new AABB(position.x - width / 2, position.y, position.z - width / 2, position.x + width / 2, position.y + height, position.z + width / 2);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.containing(blockPosition());
    }

    public float getYRot() {
        return yRot;
    }

    /** The yaw between the last tick's and this one's. */
    public float getYRot(float partialTick) {
        return yRotO + (yRot - yRotO) * partialTick;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public boolean isAlive() {
        return removalReason == null;
    }

    public boolean isSpectator() {
        return false;
    }

    /** The stand-in has no invisibility. */
    public boolean isInvisible() {
        return false;
    }

    public boolean isInvisibleTo(Player player) {
        return isInvisible();
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void tick() {
        // Only the yaw is copied for blending; the game's tick also moves the entity and handles
        // fire, fluids and portals.
        yRotO = yRot;
    }

    /** Takes the entity out of its level for the reason given. */
    public void remove(RemovalReason reason) {
        removalReason = reason;
        if (level instanceof ServerLevel server) server.removeEntity(this);
    }

    /** Moves the entity to another level, as a portal would, and tells the level-change listeners. */
    public void changeDimension(ServerLevel destination) {
        ServerLevel origin = (ServerLevel) level;
        remove(RemovalReason.CHANGED_DIMENSION);
        removalReason = null;
        destination.addFreshEntity(this);
        if (this instanceof ServerPlayer player) {
            ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(player, origin, destination);
        } else {
            // The same object is passed as old and new entity; the game gives non-player entities
            // a fresh copy in the new level and discards the old one.
            ServerEntityLevelChangeEvents.AFTER_ENTITY_CHANGE_LEVEL.invoker().afterChangeLevel(this, this, origin, destination);
        }
    }

    public enum RemovalReason {
        KILLED(true), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
