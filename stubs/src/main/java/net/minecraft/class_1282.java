// Stand-in for Minecraft's DamageSource (intermediary class_1282); not the game's code.
package net.minecraft;

public record class_1282(class_1297 attacker) {
    public class_1297 method_5529() { return attacker; }
}
