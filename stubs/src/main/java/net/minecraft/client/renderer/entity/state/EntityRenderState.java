// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.client.renderer.entity.state;

/** An entity as extracted for one frame: world position, yaw, box size, visibility and light. */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float yRot;
    public float width;
    public float height;
    public boolean isInvisible;
    public int lightCoords;
}
