// Stand-in for Minecraft's AxeItem (intermediary class_1743); not the game's code.
package net.minecraft;

public class class_1743 extends class_1831 {
    public class_1743(class_1832 material) { super(material, 4); }
}
