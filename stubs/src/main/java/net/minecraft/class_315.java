// Stand-in for Minecraft's GameOptions (intermediary class_315); not the game's code.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    public int fov = 70;
}
