// Stand-in for Minecraft's ToolItem (intermediary class_1831); not the game's code.
package net.minecraft;

public class class_1831 extends class_1792 {
    private final class_1832 material;
    private final float bonus;

    public class_1831(class_1832 material, float bonus) {
        this.material = material;
        this.bonus = bonus;
    }

    public class_1832 method_8022() { return material; }

    @Override
    public float attackDamage() { return material.method_8028() + bonus; }
}
