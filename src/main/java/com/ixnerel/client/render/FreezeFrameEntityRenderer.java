/*
 * Renders a FreezeFrameEntity as a panel that faces the camera, using the block glass texture. The
 * matrix stack is pushed, offset by a small bob, rotated toward the camera and scaled by a pulse.
 * Three quads and four border strips are then emitted through the render layer built from TEXTURE
 * before the stack is popped. Opacity comes from the entity's progress and combo intensity, so the
 * panel grows stronger with combo and fades near the end of its progress.
 */
package com.ixnerel.client.render;

import com.ixnerel.entity.FreezeFrameEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/**
 * Client-side renderer for glowing semi-transparent Freeze Frame entities.
 * Renders as billboarded frosted rectangles with a combo-reactive border
 * and a subtle bobbing glass float effect.
 */
@Environment(EnvType.CLIENT)
public class FreezeFrameEntityRenderer extends class_897<FreezeFrameEntity> {

    private static final class_2960 TEXTURE =
            class_2960.method_60656("textures/block/glass.png");

    public FreezeFrameEntityRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public void method_3936(FreezeFrameEntity entity, float yaw, float tickDelta,
                            class_4587 matrices, class_4597 vertexConsumers, int light) {
        // Must pair with the pop at the end; otherwise these transforms would leak into whatever
        // renders next.
        matrices.method_22903();

        // Progress drives the fade: above 0.7, alpha falls linearly, so 0.85 gives 0.5 and 1.0
        // gives 0. The pulse scales x and y between 0.95 and 1.05 while flattening z to 0.05.
        float progress = entity.getProgress(tickDelta);
        int combo = entity.getComboIntensity();
        // The bob is a sine of age with an amplitude of 0.02 blocks.
        float bobOffset = class_3532.method_15374((entity.getAge() + tickDelta) * 0.1F) * 0.02F;
        matrices.method_46416(0.0F, bobOffset, 0.0F);

        // Billboard: always face the camera
        matrices.method_22907(this.field_4676.method_24197());
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));

        // Glass bobbing effect/pulse.
        float pulse = 1.0F + class_3532.method_15374((entity.getAge() + tickDelta) * 0.45F) * 0.05F;

        // Fade out over the last 30% of its progress
        float alpha = progress > 0.7F ? (1.0F - progress) / 0.3F : 1.0F;

        // Apply pulse
        matrices.method_22905(pulse, pulse, 0.05F);

        // Render as a quad with white tint
        class_4588 consumer = vertexConsumers.getBuffer(
                class_1921.method_23580(TEXTURE));
        // Captured after every transform, so all vertices below use the final pose.
        class_4587.class_4665 entry = matrices.method_23760();

        float halfWidth = 0.5F;
        float height = 1.0F;

        // Frosted glass: white with high transparency
        int r = 255;
        int g = 255;
        int b = 255;
        // For example, full alpha at combo 4 gives 120 + 60 = 180. The cap of 230 applies from
        // combo 8 upward, where the raw value is 240.
        int baseAlpha = (int) (alpha * (120 + combo * 15));
        baseAlpha = Math.min(baseAlpha, 230);

        // Front face
        vertex(consumer, entry, -halfWidth, 0, 0, 0, 1, r, g, b, baseAlpha, light);
        vertex(consumer, entry, halfWidth, 0, 0, 1, 1, r, g, b, baseAlpha, light);
        vertex(consumer, entry, halfWidth, height * 2, 0, 1, 0, r, g, b, baseAlpha, light);
        vertex(consumer, entry, -halfWidth, height * 2, 0, 0, 0, r, g, b, baseAlpha, light);

        // Back face
        vertex(consumer, entry, halfWidth, 0, 0, 0, 1, r, g, b, baseAlpha, light);
        vertex(consumer, entry, -halfWidth, 0, 0, 1, 1, r, g, b, baseAlpha, light);
        vertex(consumer, entry, -halfWidth, height * 2, 0, 1, 0, r, g, b, baseAlpha, light);
        vertex(consumer, entry, halfWidth, height * 2, 0, 0, 0, r, g, b, baseAlpha, light);

        // Inset inner glow quad
        int glowAlpha = Math.min(255, (int) (baseAlpha * 0.65f));
        float coreInset = 0.08f;
        vertex(consumer, entry, -halfWidth + coreInset, coreInset, 0, 0, 1, r, g, b, glowAlpha, light);
        vertex(consumer, entry, halfWidth - coreInset, coreInset, 0, 1, 1, r, g, b, glowAlpha, light);
        vertex(consumer, entry, halfWidth - coreInset, height * 2 - coreInset, 0, 1, 0, r, g, b, glowAlpha, light);
        vertex(consumer, entry, -halfWidth + coreInset, height * 2 - coreInset, 0, 0, 0, r, g, b, glowAlpha, light);

        // Border strips around the frame
        renderBorder(vertexConsumers, entry, halfWidth, height, alpha, combo, light);

        matrices.method_22909();
    }

    /**
     * Adds four 0.06-thick strips around the 1-by-2 panel at a stronger alpha of 200 + 12*combo,
     * capped at 240. The top and bottom strips extend bw past the sides, so they fill the corners
     * that the side strips leave open.
     */
    private void renderBorder(class_4597 vertexConsumers, class_4587.class_4665 entry,
                              float halfWidth, float height, float alpha, int combo, int light) {
        class_4588 border = vertexConsumers.getBuffer(
                class_1921.method_23580(TEXTURE));
        int r = 255;
        int g = 255;
        int b = 255;
        int a = (int) (alpha * (200 + combo * 12));
        a = Math.min(a, 240);

        float bw = 0.06f; // border thickness
        float top = height * 2f;

        // Top strip
        vertex(border, entry, -halfWidth - bw, top,       0, 0, 0, r, g, b, a, light);
        vertex(border, entry,  halfWidth + bw, top,       0, 1, 0, r, g, b, a, light);
        vertex(border, entry,  halfWidth + bw, top + bw,  0, 1, 0.1f, r, g, b, a, light);
        vertex(border, entry, -halfWidth - bw, top + bw,  0, 0, 0.1f, r, g, b, a, light);

        // Bottom strip
        vertex(border, entry, -halfWidth - bw, -bw,      0, 0, 0.9f, r, g, b, a, light);
        vertex(border, entry,  halfWidth + bw, -bw,      0, 1, 0.9f, r, g, b, a, light);
        vertex(border, entry,  halfWidth + bw,  0,       0, 1, 1, r, g, b, a, light);
        vertex(border, entry, -halfWidth - bw,  0,       0, 0, 1, r, g, b, a, light);

        // Left strip
        vertex(border, entry, -halfWidth - bw, 0,      0, 0, 0, r, g, b, a, light);
        vertex(border, entry, -halfWidth,      0,      0, 0.1f, 0, r, g, b, a, light);
        vertex(border, entry, -halfWidth,      top,    0, 0.1f, 1, r, g, b, a, light);
        vertex(border, entry, -halfWidth - bw, top,    0, 0, 1, r, g, b, a, light);

        // Right strip
        vertex(border, entry,  halfWidth,      0,      0, 0.9f, 0, r, g, b, a, light);
        vertex(border, entry,  halfWidth + bw, 0,      0, 1, 0, r, g, b, a, light);
        vertex(border, entry,  halfWidth + bw, top,    0, 1, 1, r, g, b, a, light);
        vertex(border, entry,  halfWidth,      top,    0, 0.9f, 1, r, g, b, a, light);
    }

    /**
     * Emits one vertex with its position, RGBA color, UV, the fixed constant from class_4608 and
     * the light value. The normal is fixed at (0,0,1) in the entry's space.
     */
    private static void vertex(class_4588 consumer, class_4587.class_4665 entry,
                               float x, float y, float z, float u, float v,
                               int r, int g, int b, int a, int light) {
        consumer.method_56824(entry, x, y, z)
                .method_1336(r, g, b, a)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entry, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Returns the same glass texture used for the quads.
     */
    @Override
    public class_2960 method_3931(FreezeFrameEntity entity) {
        return TEXTURE;
    }
}
