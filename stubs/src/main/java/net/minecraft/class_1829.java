// Stand-in for Minecraft's SwordItem (intermediary class_1829); not the game's code.
package net.minecraft;

public class class_1829 extends class_1831 {
    public class_1829(class_1832 material) { super(material, 3); }
}
