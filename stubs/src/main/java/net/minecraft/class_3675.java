// Stand-in for Minecraft's InputUtil (intermediary class_3675); not the game's code.
package net.minecraft;

public class class_3675 {
    public enum class_307 { field_1668 }
}
