/*
 * Draws a layer whose shader samples a copy of the scene it is drawn over. initialize registers a
 * shader-load callback that stores the shader, and a client-stopping hook that frees the snapshot.
 * Once a shader exists, copySceneAndDraw blits the scene's colour and depth into a snapshot of
 * matching size. It binds those copies to shader texture slots 1 and 2, runs the caller's draw,
 * then restores the earlier bindings. The shader and snapshot are static, so every caller shares
 * them.
 */
package dev.ixdatia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_1921;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4668;
import net.minecraft.class_5944;
import net.minecraft.class_6367;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

@Environment(EnvType.CLIENT)
final class RefractionLayer extends class_1921 {
	/**
	 * These are the slots that get the snapshot copies; whatever they held before is put back
	 * after each draw.
	 */
	private static final int SCENE_COLOR = 1;
	private static final int SCENE_DEPTH = 2;

	private static class_5944 shader;
	private static class_6367 snapshot;

	static final class_1921 INSTANCE = new RefractionLayer(List.of(
		new class_4668.class_5942(() -> shader),
		new class_4668.class_4683(
			class_2960.method_60655("spray_paint", "textures/paint/spray.png"),
			true,
			false
		),
		class_1921.field_21370,
		class_1921.field_21348,
		class_1921.field_21345,
		class_1921.field_21353,
		class_1921.field_21350
	));

	private RefractionLayer(final List<class_4668> phases) {
		super(
			"spray_paint_refraction",
			class_290.field_1580,
			class_293.class_5596.field_27382,
			4096,
			false,
			true,
			() -> phases.forEach(class_4668::method_23516),
			() -> phases.forEach(class_4668::method_23518)
		);
	}

	static void initialize() {
		CoreShaderRegistrationCallback.EVENT.register(context -> context.register(
			class_2960.method_60655("spray_paint", "refraction"),
			INSTANCE.method_23031(),
			loaded -> shader = loaded
		));

		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			if (snapshot == null) {
				return;
			}

			// Frees the snapshot and clears the field; a later copy would build a new one.
			snapshot.method_1238();
			snapshot = null;
		});
	}

	// Copies the current scene's colour and depth into a snapshot so the shader can sample them while drawing.
	static void copySceneAndDraw(final Runnable draw) {
		// Until the shader loads, the draw runnable is skipped entirely rather than drawn without
		// the scene copy.
		if (shader == null) {
			return;
		}

		final class_276 scene = class_310.method_1551().method_1522();
		final int width = scene.field_1482;
		final int height = scene.field_1481;
		final int drawFramebuffer = GlStateManager.getBoundFramebuffer();

		// Skips the draw when the scene has zero size, a negative depth id, or another framebuffer
		// is bound, since the copy reads from the scene itself.
		if (width <= 0 || height <= 0 || scene.method_30278() < 0 || drawFramebuffer != scene.field_1476) {
			return;
		}

		final int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
		int[] viewport = null;

		try {
			// The snapshot is only rebuilt when the size changes; a 1920x1080 scene resized to
			// 1280x720 triggers method_1234, while an unchanged size reuses it. The viewport is
			// saved first and restored in the finally block.
			if (snapshot == null || snapshot.field_1482 != width || snapshot.field_1481 != height) {
				viewport = new int[4];
				GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);

				if (snapshot == null) {
					snapshot = new class_6367(width, height, true, class_310.field_1703);
				} else {
					snapshot.method_1234(width, height, class_310.field_1703);
				}

				snapshot.method_58226(GL11.GL_LINEAR);
			}

			GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, scene.field_1476);
			GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, snapshot.field_1476);
			// The copy is the same size, and GL requires NEAREST filtering when depth bits are
			// blitted.
			GlStateManager._glBlitFrameBuffer(
				0,
				0,
				width,
				height,
				0,
				0,
				width,
				height,
				GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT,
				GL11.GL_NEAREST
			);
		} finally {
			// Restoring both bindings even if the blit throws keeps later rendering aimed at the
			// scene.
			GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
			GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);

			if (viewport != null) {
				RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
			}
		}

		// Saving slots 1 and 2 lets other code that uses them get its own textures back after the
		// draw, even if draw throws.
		final int previousColor = RenderSystem.getShaderTexture(SCENE_COLOR);
		final int previousDepth = RenderSystem.getShaderTexture(SCENE_DEPTH);

		try {
			RenderSystem.setShaderTexture(SCENE_COLOR, snapshot.method_30277());
			RenderSystem.setShaderTexture(SCENE_DEPTH, snapshot.method_30278());
			draw.run();
		} finally {
			RenderSystem.setShaderTexture(SCENE_COLOR, previousColor);
			RenderSystem.setShaderTexture(SCENE_DEPTH, previousDepth);
		}
	}
}
