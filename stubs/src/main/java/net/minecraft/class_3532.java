// Stand-in for Minecraft's MathHelper (intermediary class_3532); not the game's code.
package net.minecraft;

public class class_3532 {
    public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static int method_15340(int value, int min, int max) { return value < min ? min : Math.min(value, max); }
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
    /**
     * Exact here; Minecraft's reads a lookup table, so values differ slightly.
     */
    public static float method_15374(float radians) { return (float) Math.sin(radians); }
}
