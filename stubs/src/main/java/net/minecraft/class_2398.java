// Stand-in for Minecraft's ParticleTypes (intermediary class_2398); ids are the intermediary field names.
package net.minecraft;

public class class_2398 {
    public static final class_2394 field_11207 = simple("field_11207");
    public static final class_2394 field_23114 = simple("field_23114");
    public static final class_2394 field_17909 = simple("field_17909");
    public static final class_2394 field_11208 = simple("field_11208");
    /**
     * Holds an identifier here, unlike Minecraft, whose fields are all particle types.
     */
    public static final class_2960 field_11217 = class_2960.method_60656("field_11217");
    public static final class_2394 field_22246 = simple("field_22246");
    public static final class_2394 field_28013 = simple("field_28013");
    public static final class_2394 field_29644 = simple("field_29644");
    public static final class_2394 field_11204 = simple("field_11204");
    public static final class_2394 field_11205 = simple("field_11205");
    public static final class_2394 field_11249 = simple("field_11249");
    public static final class_2394 field_11215 = simple("field_11215");

    private static class_2394 simple(String name) {
        class_2960 id = class_2960.method_60656(name);
        return () -> id;
    }
}
