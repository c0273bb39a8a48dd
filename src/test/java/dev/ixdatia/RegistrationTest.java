/*
 * Checks that starting the mod registers its three items, its spray sound, the paint_update
 * payload type and the tools tab. It also checks the tab's contents in order: one spray can per
 * dye colour in DyeColor order, then the refractive can, then the cleaning cloth.
 */
package dev.ixdatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class RegistrationTest {
    @Test
    void startRegistersItemsSoundPayloadAndTab() throws Exception {
        Example.startMod();
        assertInstanceOf(SprayCanItem.class, BuiltInRegistries.ITEM.getValue(IxdaTia.id("spray_can")));
        assertInstanceOf(SprayCanItem.class, BuiltInRegistries.ITEM.getValue(IxdaTia.id("refractive_spray_can")));
        assertInstanceOf(CleaningClothItem.class, BuiltInRegistries.ITEM.getValue(IxdaTia.id("cleaning_cloth")));
        assertEquals(IxdaTia.id("spray"), BuiltInRegistries.SOUND_EVENT.getValue(IxdaTia.id("spray")).location());
        // No result is checked here; the lookup only has to succeed for the paint_update id.
        PayloadTypeRegistry.clientboundPlay().codec(IxdaTia.id("paint_update"));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(IxdaTia.id("tools"));
        assertEquals("Spray Paint", tab.getDisplayName().getString());
        assertEquals(IxdaTia.SPRAY_CAN, tab.getIconItem().getItem());
        List<String> listed = new ArrayList<>();
        // Plain spray cans are named by their dye colour and every other item by its registry
        // path, so one list compares both order and content.
        for (ItemStack stack : tab.getDisplayItems()) listed.add(stack.getItem() == IxdaTia.SPRAY_CAN ? SprayCanItem.colorOf(stack).getName() : BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
        List<String> expected = new ArrayList<>();
        // DyeColor.values() is in declaration order, so the tab has to list the cans in that same
        // order.
        for (DyeColor color : DyeColor.values()) expected.add(color.getName());
        expected.add("refractive_spray_can");
        expected.add("cleaning_cloth");
        assertEquals(expected, listed);
    }
}
