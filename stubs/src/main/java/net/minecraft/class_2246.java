// Stand-in for Minecraft's Blocks (intermediary class_2246); not the game's code.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10033 = new class_2248();
}
