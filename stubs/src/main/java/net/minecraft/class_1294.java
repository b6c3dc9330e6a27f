// Stand-in for Minecraft's StatusEffects (intermediary class_1294); named by their intermediary fields.
package net.minecraft;

public class class_1294 {
    public static final class_1291 field_5909 = new class_1291("field_5909");
    public static final class_1291 field_5911 = new class_1291("field_5911");
    public static final class_1291 field_5901 = new class_1291("field_5901");
    public static final class_1291 field_5913 = new class_1291("field_5913");
    public static final class_1291 field_5904 = new class_1291("field_5904");
}
