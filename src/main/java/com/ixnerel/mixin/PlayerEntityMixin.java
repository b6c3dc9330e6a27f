/*
 * Hooks two player methods on the server side to feed ProjectionManager. While a player's
 * projection state is in the PLANNING phase, an attack on a target becomes a recorded attack frame
 * and the real attack is cancelled. Damage is checked before it applies: in PLANNING, damage whose
 * source has a non-player attacker is refused, and every other damage event reaching the hook is
 * reported to onPlayerHit.
 */
package com.ixnerel.mixin;

import com.ixnerel.ability.ProjectionManager;
import com.ixnerel.ability.ProjectionState;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * PlayerEntity mixin — enforces attack revoking during planning and tracks damage.
 */
@Mixin(class_1657.class)
public class PlayerEntityMixin {

    @Inject(method = "method_7324", at = @At("HEAD"), cancellable = true)
    private void ixnerel$blockAttackDuringPlanning(class_1297 target, CallbackInfo ci) {
        // The double cast through Object is needed because the mixin class is not a subtype of the
        // target at compile time; at runtime this is the player.
        class_1657 self = (class_1657) (Object) this;
        // Only server players are handled, so client-side copies of the player pass straight
        // through to the original method.
        if (self instanceof class_3222 serverPlayer) {
            ProjectionState state = ProjectionManager.getInstance().getState(serverPlayer.method_5667());

            // During planning: intercept attack, register as frame, cancel actual damage
            if (state.getPhase() == ProjectionState.Phase.PLANNING) {
                ProjectionManager.getInstance().registerAttackFrame(serverPlayer, target);
                // Cancelling at the head means the original attack logic never runs for this
                // target.
                ci.cancel();
            }
        }
    }

    /**
     * Runs at the head, before the original method decides whether the damage lands, so
     * onPlayerHit is called even for damage the original would later reject.
     */
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
    private void ixnerel$onDamaged(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1657 self = (class_1657) (Object) this;
        if (self instanceof class_3222 serverPlayer) {
            ProjectionState state = ProjectionManager.getInstance().getState(serverPlayer.method_5667());
            // The attacker can be null for damage with no entity source; such damage is not
            // refused in PLANNING and falls through to onPlayerHit.
            class_1297 attacker = source.method_5529();

            // During planning, damage from non-player attackers is cancelled
            if (state.getPhase() == ProjectionState.Phase.PLANNING && attacker != null && !(attacker instanceof class_1657)) {
                // Returning false ends the original method early and tells the caller that no
                // damage was taken.
                cir.setReturnValue(false);
                return;
            }

            // Any other damage counts as a hit
            ProjectionManager.getInstance().onPlayerHit(serverPlayer);
        }
    }
}
