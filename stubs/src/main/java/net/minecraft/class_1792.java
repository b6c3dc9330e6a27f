// Stand-in for Minecraft's Item (intermediary class_1792); not the game's code.
package net.minecraft;

public class class_1792 {
    /** The damage a player's attack with this item adds to the bare-hand 1. */
    public float attackDamage() { return 0; }
}
