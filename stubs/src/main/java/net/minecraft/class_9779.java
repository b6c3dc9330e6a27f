// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779); not the game's code.
package net.minecraft;

public record class_9779(float tickDelta) { }
