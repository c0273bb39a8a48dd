/*
 * Drives the spray can through the player in the test world. Holding use paints the wall and plays
 * the spray sound, while spectators and protected areas get no paint. Sneak-use cycles the nozzle
 * or recolours the can from an offhand dye, and the tooltip text comes from the language file.
 * Each test builds its own world through Play.world(), so no marks or sounds carry over between
 * tests.
 */
package dev.ixdatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class SprayCanTest {
    /**
     * A bare item that takes blue_dye's id; the stacks below count as dye only through the DYE
     * component that the test sets on them.
     */
    private static final Item DYE = new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace("blue_dye"))));

    @Test
    void holdingUseTowardTheWallPaintsItInTheCansColourWithASoundEveryFourthTick() throws Exception {
        Example.World world = Play.world();
        world.spray(IxdaTia.SPRAY_CAN.withColor(DyeColor.LIME), Play.WALL, 9);
        List<PaintMark> marks = Example.wallMarks(world.level);
        assertFalse(marks.isEmpty());
        // Marks keep the dye's firework colour, so that is the value compared.
        for (PaintMark mark : marks) assertEquals(DyeColor.LIME.getFireworkColor(), mark.color());
        List<Level.PlayedSound> sounds = world.level.playedSounds();
        // Nine ticks of held use with a sound every fourth tick give sounds at ticks 0, 4 and 8,
        // so three; a fourth sound would need a twelfth tick.
        assertEquals(3, sounds.size());
        assertEquals(IxdaTia.SPRAY_SOUND, sounds.get(0).sound());
        // Times are taken relative to the first sound, so the gaps of 4 and 8 hold whichever tick
        // the spray began on.
        assertEquals(List.of(4L, 8L), List.of(sounds.get(1).time() - sounds.get(0).time(), sounds.get(2).time() - sounds.get(0).time()));
        assertFalse(world.level.sentParticles().isEmpty());
    }

    @Test
    void spectatorsAndProtectedBlocksGetNoPaint() throws Exception {
        Example.World world = Play.world();
        // Spectator comes first, and the second spray is in survival, so the second empty result
        // can come only from the protected box.
        world.player.setGameMode(GameType.SPECTATOR);
        world.spray(IxdaTia.SPRAY_CAN.withColor(DyeColor.RED), Play.WALL, 6);
        assertTrue(Example.wallMarks(world.level).isEmpty());

        world.player.setGameMode(GameType.SURVIVAL);
        // The box must enclose the wall's blocks around Play.WALL, or an empty result would mean a
        // miss rather than protection.
        world.level.protect(new AABB(-3, 60, 5, 3, 70, 7));
        world.spray(IxdaTia.SPRAY_CAN.withColor(DyeColor.RED), Play.WALL, 6);
        assertTrue(Example.wallMarks(world.level).isEmpty());
    }

    @Test
    void sneakUseCyclesTheNozzleOrTakesTheOffhandDye() throws Exception {
        Example.World world = Play.world();
        world.player.setShiftKeyDown(true);
        ItemStack can = IxdaTia.SPRAY_CAN.withColor(DyeColor.RED);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, can);
        // A fresh can starts at Round (see the tooltip test), so sneak-uses with no offhand dye
        // step Round to Wide, Fine, Round and Wide again.
        for (String nozzle : List.of("Wide", "Fine", "Round", "Wide")) assertEquals("Red Dye, " + nozzle + " nozzle", adjust(world));

        ItemStack dye = new ItemStack(DYE, 3);
        dye.set(DataComponents.DYE, DyeColor.BLUE);
        world.player.setItemInHand(InteractionHand.OFF_HAND, dye);
        // A dye of another colour in the offhand recolours instead of cycling, so the nozzle stays
        // Wide and one dye is used, 3 down to 2.
        assertEquals("Blue Dye, Wide nozzle", adjust(world));
        assertEquals(2, dye.getCount());
        // The same colour again changes nothing and uses no dye.
        assertEquals("Blue Dye, Wide nozzle", adjust(world));
        assertEquals(2, dye.getCount());

        world.player.setGameMode(GameType.CREATIVE);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, IxdaTia.SPRAY_CAN.withColor(DyeColor.RED));
        // In creative the offhand dye still recolours but is not used up; this fresh red can keeps
        // its starting Round nozzle because recolouring does not cycle.
        assertEquals("Blue Dye, Round nozzle", adjust(world));
        assertEquals(2, dye.getCount());

        world.player.setItemInHand(InteractionHand.MAIN_HAND, IxdaTia.REFRACTIVE_SPRAY_CAN.getDefaultInstance());
        // The refractive can cycles its nozzle from Round to Wide even with a dye in the offhand,
        // and takes none of it.
        assertEquals("Refraction, Wide nozzle", adjust(world));
        assertEquals(2, dye.getCount());
    }

    /**
     * One sneak-use of the main-hand item; its result is read back from the overlay message it
     * left, which names the colour and the nozzle.
     */
    private static String adjust(Example.World world) {
        world.player.useItem(InteractionHand.MAIN_HAND);
        return world.player.overlayMessage().getString();
    }

    @Test
    void tooltipNamesTheDyeAndNozzleThroughTheLanguageFile() {
        // The lines are the name, then the colour and nozzle, then two hints; the refractive can
        // shows Refraction in place of a dye and its own second hint.
        assertEquals(List.of("Spray Can", "Light Blue Dye, Round nozzle", "Hold use to spray",
                "Sneak+use to change the nozzle, or with a dye in the offhand to recolour"),
            lines(IxdaTia.SPRAY_CAN.withColor(DyeColor.LIGHT_BLUE)));
        assertEquals(List.of("Refractive Spray Can", "Refraction, Round nozzle", "Hold use to spray",
                "Sneak+use to change the nozzle; paints clear, refracting liquid"),
            lines(IxdaTia.REFRACTIVE_SPRAY_CAN.getDefaultInstance()));
    }

    private static List<String> lines(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }
}
