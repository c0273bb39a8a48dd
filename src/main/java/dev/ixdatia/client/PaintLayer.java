/*
 * Defines two client-only layers, PIGMENT and SHEEN, which differ only in name and in the texture
 * read from textures/paint in the spray_paint namespace. The texture constructor builds the phase
 * list, and the list constructor hands the superclass runnables that call method_23516, then
 * method_23518, on each phase in list order.
 */
package dev.ixdatia.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

@Environment(EnvType.CLIENT)
final class PaintLayer extends class_1921 {
	static final class_1921 PIGMENT = new PaintLayer("spray_paint", "spray.png");
	static final class_1921 SHEEN = new PaintLayer("spray_paint_sheen", "sheen.png");

	/**
	 * Only the texture phase varies, so both layers get the same state apart from the image.
	 */
	private PaintLayer(final String name, final String texture) {
		this(name, List.of(
			class_1921.field_29411,
			new class_4668.class_4683(
				class_2960.method_60655("spray_paint", "textures/paint/" + texture),
				true,
				false
			),
			class_1921.field_21370,
			class_1921.field_21348,
			class_1921.field_21345,
			class_1921.field_21383,
			class_1921.field_21385,
			class_1921.field_21353,
			class_1921.field_21350
		));
	}

	private PaintLayer(final String name, final List<class_4668> phases) {
		super(
			name,
			class_290.field_1580,
			class_293.class_5596.field_27382,
			4096,
			false,
			true,
			() -> phases.forEach(class_4668::method_23516),
			() -> phases.forEach(class_4668::method_23518)
		);
	}
}
