// Stand-in for Minecraft's ToolMaterial (intermediary class_1832); not the game's code.
package net.minecraft;

public record class_1832(float attackDamage) {
    public static final class_1832 IRON = new class_1832(2.0f);

    public float method_8028() { return attackDamage; }
}
