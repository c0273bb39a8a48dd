// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private GameType gameMode = GameType.SURVIVAL;
    private boolean shiftKeyDown;
    private Component overlayMessage;

    public Player() {
        super(0.6F, 1.8F);
    }

    @Override
    public float getEyeHeight() {
        // Stays 1.62 with shift down; the game lowers the eyes when crouching.
        return 1.62F;
    }

    /** How far away the player can reach a block. */
    public double blockInteractionRange() {
        // Fixed; the game reads an attribute, which creative mode raises by half a block.
        return 4.5;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        abilities.instabuild = gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Shows a message above the hotbar. */
    public void sendOverlayMessage(Component message) {
        overlayMessage = message;
    }

    /** The last message shown above the hotbar, or null. */
    public Component overlayMessage() {
        return overlayMessage;
    }
}
