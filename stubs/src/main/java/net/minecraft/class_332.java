// Stand-in for Minecraft's DrawContext (intermediary class_332): fills and text drawn into an image.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final BufferedImage image;
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D graphics;

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_51433(class_327 font, String text, int x, int y, int argb, boolean shadow) {
        texts.add(text);
        graphics.setFont(font.font);
        if (shadow) {
            graphics.setColor(new Color((argb & 0xFCFCFC) >> 2 | (argb & 0xFF000000), true));
            graphics.drawString(text, x + 1, y + 9);
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, y + 8);
        // Gives the end x with no extra pixel for the shadow, while the game adds one when shadow
        // is set.
        return x + font.method_1727(text);
    }
}
