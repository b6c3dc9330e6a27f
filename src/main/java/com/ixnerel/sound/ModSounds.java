/*
 * Registers the mod's sound events, each under ixnerel:<name>, through the one helper
 * registerSound, and exposes them as constants for playback.
 */
package com.ixnerel.sound;

import com.ixnerel.IxneRelMod;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * Sound event registry.
 */
public class ModSounds {

    /**
     * Each sound is registered under ixnerel:<name> when this class first loads, in
     * declaration order.
     */
    public static final class_3414 SHUTTER_CLICK = registerSound("shutter_click");
    public static final class_3414 FREEZE_SOUND = registerSound("freeze_sound");
    public static final class_3414 SHATTER_SOUND = registerSound("shatter_sound");
    public static final class_3414 WHOOSH = registerSound("whoosh");
    public static final class_3414 ACTIVATE = registerSound("activate");
    public static final class_3414 COMBO_PULSE = registerSound("combo_pulse");
    public static final class_3414 TRANSCEND_CHARGE = registerSound("transcend_charge");
    public static final class_3414 TRANSCEND_IMPACT = registerSound("transcend_impact");
    public static final class_3414 FINISHER = registerSound("finisher");

    /**
     * The same identifier serves as the registry key and as the id inside the sound event built
     * from it, so the two always agree.
     */
    private static class_3414 registerSound(String name) {
        class_2960 id = class_2960.method_60655("ixnerel", name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    /**
     * This only logs; calling it makes the class initialize, which runs the static field
     * registrations above.
     */
    public static void register() {
        IxneRelMod.LOGGER.info("Registering sounds for ixnerel");
    }
}
