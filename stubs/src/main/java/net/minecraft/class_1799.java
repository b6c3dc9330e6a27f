// Stand-in for Minecraft's ItemStack (intermediary class_1799); not the game's code.
package net.minecraft;

public record class_1799(class_1792 item) {
    public static final class_1799 EMPTY = new class_1799(null);

    public boolean method_7960() { return item == null; }
    public class_1792 method_7909() { return item; }
    public float attackDamage() { return item == null ? 0 : item.attackDamage(); }
}
