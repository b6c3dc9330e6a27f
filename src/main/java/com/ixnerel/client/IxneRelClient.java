/*
 * Mirrors the server's projection state on the client in public static fields and drives
 * client-only effects from them. Each SyncProjectionPayload is copied into those fields on the
 * client thread, which also sets the FOV target and starts the flash and shake when the phase
 * turns to REPLAY. At the end of each client tick it sends one ActivateAbilityPayload per
 * activateKey press, toggles and steers a target lock from lockKey, eases FOV, flash and shake,
 * and spawns trail and ring particles. Other code reads the fields through the is* helpers and
 * getFovBoost, and CursedEnergyHud renders the HUD.
 */
package com.ixnerel.client;

import com.ixnerel.ability.ProjectionState;
import com.ixnerel.client.render.CursedEnergyHud;
import com.ixnerel.client.render.FreezeFrameEntityRenderer;
import com.ixnerel.entity.ModEntities;
import com.ixnerel.network.ModNetworking;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_3966;

@Environment(EnvType.CLIENT)
public class IxneRelClient implements ClientModInitializer {

    // ==================== Synced State (updated from server packet) ====================
    public static int phase = 0;          // 0=IDLE, 1=PLANNING, 2=REPLAY, 3=COMBO_WINDOW
    public static int comboStage = 0;
    public static int phaseTicks = 0;
    /**
     * Default matches ProjectionState's stage 0 planning length, so the HUD has a sane value
     * before the first packet.
     */
    public static int maxPlanningTicks = 48;
    public static int attackFrameCount = 0;
    public static boolean isFrozen = false;
    public static boolean isTouched = false;
    public static float cursedEnergy = 100.0F;
    public static float maxCursedEnergy = 100.0F;
    public static int cooldownTicks = 0;
    public static int comboWindowTicks = 0;
    /**
     * Both are intensities: set to 1.0 on entering REPLAY and decayed each tick; during replay the
     * shake eases toward a stage-based target up to 1.5.
     */
    public static float replayFlash = 0.0F;
    public static float replayShake = 0.0F;

    // ==================== FOV Boost ====================
    public static float currentFovBoost = 0.0F;
    /**
     * Set only from sync packets; currentFovBoost chases it each tick.
     */
    public static float targetFovBoost = 0.0F;

    // ==================== Keybind ====================
    public static class_304 activateKey;
    public static class_304 lockKey;
    private static boolean lockEnabled = false;
    /**
     * -1 means no locked entity; it is only meaningful while lockEnabled is true.
     */
    private static int lockedEntityId = -1;
    /**
     * Last synced phase, kept so the flash fires on the edge into REPLAY rather than on every
     * REPLAY packet.
     */
    private static int previousPhase = 0;
    /**
     * Oldest point first, newest appended last, capped at MAX_TRAIL_POINTS and emptied whenever
     * the phase is not REPLAY.
     */
    private static final Deque<class_243> replayTrail = new ArrayDeque<>();
    private static final int MAX_TRAIL_POINTS = 28;

    @Override
    public void onInitializeClient() {
        // Register keybind — R to activate Projection Sorcery
        activateKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ixnerel.activate",
                class_3675.class_307.field_1668,
                82,
                "category.ixnerel"
        ));

        // Z to toggle target lock
        lockKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ixnerel.lock",
                class_3675.class_307.field_1668,
                90,
                "category.ixnerel"
        ));

        // Register freeze frame renderer
        EntityRendererRegistry.register(ModEntities.FREEZE_FRAME, FreezeFrameEntityRenderer::new);

        // Receive sync payload from server
        ClientPlayNetworking.registerGlobalReceiver(
                ModNetworking.SyncProjectionPayload.ID,
                (payload, context) -> {
                    // The receiver hands the copy to the client's executor, so the statics are
                    // written on the same thread that runs the tick handler and HUD that read
                    // them.
                    context.client().execute(() -> {
                        phase = payload.phase();
                        comboStage = payload.comboStage();
                        phaseTicks = payload.phaseTicks();
                        maxPlanningTicks = payload.maxPlanningTicks();
                        attackFrameCount = payload.attackFrameCount();
                        isFrozen = payload.frozen();
                        isTouched = payload.touched();
                        cursedEnergy = payload.cursedEnergy();
                        maxCursedEnergy = payload.maxCursedEnergy();
                        cooldownTicks = payload.cooldownTicks();
                        comboWindowTicks = payload.comboWindowTicks();

                        // Phases arrive as ints compared against Phase ordinals, so the enum order
                        // must stay IDLE, PLANNING, REPLAY, COMBO_WINDOW on both sides.
                        if (previousPhase != ProjectionState.Phase.REPLAY.ordinal() &&
                                phase == ProjectionState.Phase.REPLAY.ordinal()) {
                            replayFlash = 1.0F;
                            replayShake = 1.0F;
                        }
                        previousPhase = phase;

                        // Update FOV boost target
                        if (phase == ProjectionState.Phase.PLANNING.ordinal() ||
                            phase == ProjectionState.Phase.REPLAY.ordinal() ||
                            phase == ProjectionState.Phase.COMBO_WINDOW.ordinal()) {
                            // Any active phase uses the stage boost; stage 0 maps to 0.0, so only
                            // combos from stage 1 widen the view.
                            targetFovBoost = getComboFovBoost(comboStage);
                        } else {
                            targetFovBoost = 0.0F;
                        }
                    });
                }
        );

        // Activate key handler
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops while method_1436 reports true, sending one activation packet per iteration,
            // so several presses within one tick are not merged.
            while (activateKey.method_1436()) {
                ClientPlayNetworking.send(new ModNetworking.ActivateAbilityPayload());
            }

            while (lockKey.method_1436()) {
                toggleLock(client);
            }

            // Runs every tick after any toggle, so a new lock starts steering the same tick.
            applyLockAim(client);

            // Smooth FOV transition
            currentFovBoost = currentFovBoost + (targetFovBoost - currentFovBoost) * 0.25F;
            if (Math.abs(currentFovBoost - targetFovBoost) < 0.01F) {
                currentFovBoost = targetFovBoost;
            }

            if (replayFlash > 0.0F) {
                // Geometric decay from 1.0: 0.84, 0.7056, and so on, dropping under 0.01 and
                // clearing on about the 27th tick.
                replayFlash *= 0.84F;
                if (replayFlash < 0.01F) {
                    replayFlash = 0.0F;
                }
            }

            if (isReplay()) {
                // Target grows 0.22 per stage from 0.35: stage 3 gives 1.01, stage 5 gives 1.45,
                // and stage 6's 1.67 is capped at 1.5. The shake closes 18% of the gap per tick.
                float targetShake = Math.min(1.5F, 0.35F + comboStage * 0.22F);
                replayShake = replayShake + (targetShake - replayShake) * 0.18F;
            } else {
                replayShake *= 0.78F;
                if (replayShake < 0.01F) {
                    replayShake = 0.0F;
                }
            }

            tickWorldAura(client);
        });

        // HUD renderer
        HudRenderCallback.EVENT.register(CursedEnergyHud::render);
    }

    // ==================== Helpers ====================

    public static float getFovBoost() {
        return currentFovBoost;
    }

    public static float getComboFovBoost(int combo) {
        return switch (combo) {
            case 1 -> 10.0F;
            case 2 -> 14.0F;
            case 3 -> 18.0F;
            case 4 -> 22.0F;
            case 5 -> 26.0F;
            case 6 -> 30.0F;
            default -> 0.0F;
        };
    }

    public static boolean isPlanning() {
        return phase == ProjectionState.Phase.PLANNING.ordinal();
    }

    public static boolean isReplay() {
        return phase == ProjectionState.Phase.REPLAY.ordinal();
    }

    public static boolean isComboWindow() {
        return phase == ProjectionState.Phase.COMBO_WINDOW.ordinal();
    }

    public static boolean isIdle() {
        return phase == ProjectionState.Phase.IDLE.ordinal();
    }

    /**
     * A press while locked always releases; otherwise it locks only if findLockTarget finds a
     * candidate, and reports the outcome to the player either way.
     */
    private static void toggleLock(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) return;

        if (lockEnabled) {
            clearLock(client, class_2561.method_43470("Lock released"));
            return;
        }

        class_1297 target = findLockTarget(client);
        if (target == null) {
            client.field_1724.method_7353(class_2561.method_43470("No target to lock"), true);
            return;
        }

        lockEnabled = true;
        lockedEntityId = target.method_5628();
        client.field_1724.method_7353(class_2561.method_43470("Locked on target"), true);
    }

    private static class_1297 findLockTarget(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) return null;

        // The entity under the crosshair wins outright if valid; the cone search is only a
        // fallback.
        if (client.field_1765 instanceof class_3966 hitResult) {
            class_1297 hitEntity = hitResult.method_17782();
            if (isValidLockTarget(client, hitEntity)) {
                return hitEntity;
            }
        }

        // Otherwise pick the living entity closest to the view direction
        class_1297 best = null;
        double bestScore = -Double.MAX_VALUE;
        class_243 eye = client.field_1724.method_5836(1.0F);
        class_243 look = client.field_1724.method_5828(1.0F).method_1029();

        // Candidates come from the player's box from method_5829, grown by 16 with method_1014,
        // filtered to class_1309 instances.
        for (class_1297 entity : client.field_1687.method_8333(
                client.field_1724,
                client.field_1724.method_5829().method_1014(16.0),
                e -> e instanceof class_1309)) {
            if (!isValidLockTarget(client, entity)) continue;

            class_243 toTarget = entity.method_19538().method_1031(0, entity.method_17682() * 0.6, 0).method_1020(eye);
            double dist = toTarget.method_1033();
            // Skips near-zero offsets, which cannot be normalized into a direction.
            if (dist < 0.001) continue;
            class_243 dir = toTarget.method_1029();
            double dot = look.method_1026(dir);
            // Keeps only entities whose direction has a dot product of at least 0.55 with the look
            // vector.
            if (dot < 0.55) continue;

            // Alignment outweighs distance: dot 0.95 at 10 scores 85, while dot 0.90 at 3 scores
            // 87 and wins.
            double score = dot * 100.0 - dist;
            if (score > bestScore) {
                bestScore = score;
                best = entity;
            }
        }

        return best;
    }

    private static boolean isValidLockTarget(class_310 client, class_1297 entity) {
        if (entity == null || client.field_1724 == null) return false;
        if (!entity.method_5805() || entity.method_7325()) return false;
        if (entity == client.field_1724) return false;
        // Candidates must pass method_5805, fail method_7325, not be the local player, and have
        // method_5858 at most 1600.0.
        return client.field_1724.method_5858(entity) <= 1600.0;
    }

    private static void applyLockAim(class_310 client) {
        if (!lockEnabled || client.field_1724 == null || client.field_1687 == null) return;
        // Lock steering pauses during REPLAY but stays enabled, so it resumes once the phase
        // changes.
        if (isReplay()) return;

        class_1297 target = client.field_1687.method_8469(lockedEntityId);
        if (!isValidLockTarget(client, target)) {
            clearLock(client, class_2561.method_43470("Lock lost"));
            return;
        }

        class_243 eye = client.field_1724.method_5836(1.0F);
        class_243 targetPos = target.method_19538().method_1031(0, target.method_17682() * 0.6, 0);
        class_243 delta = targetPos.method_1020(eye);

        double horizontal = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        // Yaw is atan2 of field_1350 over field_1352 minus 90 degrees: an offset of (0, 0, 1)
        // gives 0, and (1, 0, 0) gives -90. Pitch is negated, so a target above the eye gives a
        // negative pitch.
        float targetYaw = (float) (Math.toDegrees(Math.atan2(delta.field_1350, delta.field_1352)) - 90.0);
        float targetPitch = (float) -Math.toDegrees(Math.atan2(delta.field_1351, horizontal));

        float yawDelta = class_3532.method_15393(targetYaw - client.field_1724.method_36454());
        float pitchDelta = targetPitch - client.field_1724.method_36455();

        // Each tick turns 35% of the remaining gap: a 40 degree yaw gap turns 14 now, then 9.1 of
        // the remaining 26 next tick.
        float smoothing = 0.35F;
        float newYaw = client.field_1724.method_36454() + yawDelta * smoothing;
        // Pitch stays within -90 to 90 even if smoothing overshoots.
        float newPitch = class_3532.method_15363(client.field_1724.method_36455() + pitchDelta * smoothing, -90.0F, 90.0F);

        // The same newYaw goes to all three yaw setters so they stay consistent.
        client.field_1724.method_36456(newYaw);
        client.field_1724.method_36457(newPitch);
        client.field_1724.method_5847(newYaw);
        client.field_1724.method_5636(newYaw);
    }

    private static void clearLock(class_310 client, class_2561 message) {
        lockEnabled = false;
        lockedEntityId = -1;
        if (client.field_1724 != null) {
            client.field_1724.method_7353(message, true);
        }
    }

    /**
     * Without a player or world there is nothing to draw, and the stale trail is dropped.
     */
    private static void tickWorldAura(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            replayTrail.clear();
            return;
        }

        class_243 center = client.field_1724.method_19538().method_1031(0, client.field_1724.method_17682() * 0.55, 0);

        if (isReplay()) {
            replayTrail.addLast(center);
            while (replayTrail.size() > MAX_TRAIL_POINTS) {
                replayTrail.removeFirst();
            }

            int index = 0;
            int total = Math.max(1, replayTrail.size());
            // From stage 5 every trail point emits a particle; below that every second one does.
            int particleStride = comboStage >= 5 ? 1 : 2;
            for (class_243 pos : replayTrail) {
                // Skipped points still advance index, so t reflects each point's place in the
                // whole trail.
                if (index % particleStride != 0) {
                    index++;
                    continue;
                }
                float t = (float) index / total;
                // Older points scatter more: index 0 jitters up to 0.06, and with 28 points index
                // 26 jitters only about 0.0043.
                double jitter = (1.0 - t) * 0.06;
                double speed = 0.005 + (comboStage * 0.0015);
                client.field_1687.method_8406(class_2398.field_11207,
                        pos.field_1352 + (client.field_1687.field_9229.method_43058() - 0.5) * jitter,
                        pos.field_1351 + (client.field_1687.field_9229.method_43058() - 0.5) * jitter,
                        pos.field_1350 + (client.field_1687.field_9229.method_43058() - 0.5) * jitter,
                        0.0,
                        speed,
                        0.0);
                // At stage 4 every drawn index is even, so each drawn point adds this particle;
                // from stage 5 only every second point does.
                if (comboStage >= 4 && index % 2 == 0) {
                    client.field_1687.method_8406(class_2398.field_29644,
                            pos.field_1352,
                            pos.field_1351,
                            pos.field_1350,
                            (client.field_1687.field_9229.method_43058() - 0.5) * 0.05,
                            0.01,
                            (client.field_1687.field_9229.method_43058() - 0.5) * 0.05);
                }
                index++;
            }

            // Ring of particles orbiting the player
            double radius = 0.55 + (comboStage * 0.08);
            // Wall-clock time makes the ring turn at 8 radians per second, independent of ticks.
            double time = System.currentTimeMillis() * 0.008;
            for (int i = 0; i < 10 + comboStage; i++) {
                double angle = time + (i * (Math.PI * 2.0 / (10 + comboStage)));
                double px = center.field_1352 + Math.cos(angle) * radius;
                double pz = center.field_1350 + Math.sin(angle) * radius;
                client.field_1687.method_8406(class_2398.field_11249, px, center.field_1351, pz, 0.0, 0.005, 0.0);
            }

            // Fires on ticks where the synced phaseTicks is a multiple of 6.
            if (comboStage >= 6 && phaseTicks % 6 == 0) {
                client.field_1687.method_8406(class_2398.field_17909,
                        center.field_1352,
                        center.field_1351 + 0.35,
                        center.field_1350,
                        0.0,
                        0.0,
                        0.0);
            }
        } else {
            replayTrail.clear();

            // Planning at stage 5 or higher emits a rising particle when phaseTicks is a multiple
            // of 3.
            if (isPlanning() && comboStage >= 5 && phaseTicks % 3 == 0) {
                client.field_1687.method_8406(class_2398.field_11215,
                        center.field_1352 + (client.field_1687.field_9229.method_43058() - 0.5) * 0.5,
                        center.field_1351 + 0.2,
                        center.field_1350 + (client.field_1687.field_9229.method_43058() - 0.5) * 0.5,
                        0.0,
                        0.03,
                        0.0);
            }
        }
    }
}
