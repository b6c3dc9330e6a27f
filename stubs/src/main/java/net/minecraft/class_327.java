// Stand-in for Minecraft's TextRenderer (intermediary class_327): a monospace font 6 pixels a character.
package net.minecraft;

import java.awt.Font;

public class class_327 {
    public static final int ADVANCE = 6;
    public final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 10);

    public int method_1727(String text) { return text.length() * ADVANCE; }
}
