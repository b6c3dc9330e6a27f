// Stand-in for Minecraft's SoundEvents (intermediary class_3417); ids are the intermediary field names.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14891 = vanilla("field_14891");
    public static final class_3414 field_14583 = vanilla("field_14583");
    public static final class_3414 field_26942 = vanilla("field_26942");
    public static final class_3414 field_14956 = vanilla("field_14956");
    public static final class_3414 field_15016 = vanilla("field_15016");

    private static class_3414 vanilla(String name) { return class_3414.method_47908(class_2960.method_60656(name)); }
}
