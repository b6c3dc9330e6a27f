/*
 * Holds the mod's registered entity types; FREEZE_FRAME uses FreezeFrameEntity's constructor as
 * its factory.
 */
package com.ixnerel.entity;

import com.ixnerel.IxneRelMod;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Entity type registry.
 */
public class ModEntities {

    /**
     * Registered as ixnerel:freeze_frame when this class first loads, with a 0.8 by 2.0
     * size.
     */
    public static final class_1299<FreezeFrameEntity> FREEZE_FRAME =
        class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655("ixnerel", "freeze_frame"),
            class_1299.class_1300.<FreezeFrameEntity>method_5903(FreezeFrameEntity::new, class_1311.field_17715)
                .method_17687(0.8f, 2.0f)
                .method_19947()
                .build()
        );

    /**
     * This only logs, but calling it forces the class to initialize, and that static
     * initialization is what registers FREEZE_FRAME; call it during mod setup before the type is
     * used.
     */
    public static void register() {
        IxneRelMod.LOGGER.info("Registering entities for ixnerel");
    }
}
