/*
 * Adjusts the field of view after the hooked method has computed it. A boost held by the client is
 * added while planning, replay or a combo window is active. A time-based jitter is added while
 * replay shake is above a small threshold. The combined value is then clamped, and because every
 * step rewrites the same return value, the clamp has to run last.
 */
package com.ixnerel.client.mixin;

import com.ixnerel.client.IxneRelClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * FOV feedback only:
 * - While planning, replaying or in a combo window, add the client's FOV boost.
 * - While replay shake is active, jitter the FOV.
 * The result is clamped to a safe range.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class GameRendererMixin {

    /**
     * The bounds of the final clamp, in degrees of field of view.
     */
    private static final double MIN_SAFE_FOV = 30.0;
    private static final double MAX_SAFE_FOV = 150.0;

    /**
     * Runs at the method's return, so it edits the finished result through the callback;
     * cancellable is what allows setReturnValue to replace that result.
     */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void ixnerel$modifyFov(class_4184 camera, float tickDelta, boolean changingFov,
                                             CallbackInfoReturnable<Double> cir) {
        float fovBoost = IxneRelClient.getFovBoost();
        // Boosts of 0.01 or less are ignored, so an idle near-zero boost never nudges the FOV.
        if ((IxneRelClient.isPlanning() || IxneRelClient.isReplay() || IxneRelClient.isComboWindow())
                && fovBoost > 0.01f) {
            cir.setReturnValue(cir.getReturnValue() + fovBoost);
        }

        float shake = IxneRelClient.replayShake;
        if (shake > 0.001f) {
            double time = System.currentTimeMillis() * 0.028d;
            // Two waves with unrelated rates keep the wobble from looking like a plain sine. For
            // example, shake 2 gives a peak of up to 2*1.1 + 2*0.65 = 3.5 degrees.
            double jitter = Math.sin(time) * shake * 1.1d + Math.cos(time * 1.73d) * shake * 0.65d;
            cir.setReturnValue(cir.getReturnValue() + jitter);
        }

        // For example, a base of 140 plus a boost of 15 gives 155, which is clamped to 150.
        cir.setReturnValue(Math.max(MIN_SAFE_FOV, Math.min(MAX_SAFE_FOV, cir.getReturnValue())));
    }
}
