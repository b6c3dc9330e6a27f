// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244); not the game's code.
package net.minecraft;

public record class_3244(class_3222 player) {
    public class_3222 method_32311() { return player; }
}
