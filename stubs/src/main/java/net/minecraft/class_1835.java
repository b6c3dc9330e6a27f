// Stand-in for Minecraft's TridentItem (intermediary class_1835); not the game's code.
package net.minecraft;

public class class_1835 extends class_1792 {
    @Override
    public float attackDamage() { return 8; }
}
