/*
 * Runs a server-side, per-player ability as a state machine that moves from IDLE through PLANNING
 * and REPLAY to COMBO_WINDOW and then back to IDLE. An activation starts planning. During
 * planning, each tick records the player's position and camera angles and spawns a panel entity,
 * while living entities near the start point are held still. Ending planning replays that path by
 * teleporting the player several samples per tick, firing the attack frames queued at matching
 * path indices and breaking each panel as it is reached. Per-player state sits in one map and
 * frozen-entity sets in another. tick(server) must run every server tick, because it drives all
 * timers and pushes changed state to the client.
 */
package com.ixnerel.ability;

import com.ixnerel.entity.FreezeFrameEntity;
import com.ixnerel.entity.ModEntities;
import com.ixnerel.network.ModNetworking;
import com.ixnerel.sound.ModSounds;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1301;
import net.minecraft.class_1309;
import net.minecraft.class_1743;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1835;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Only one instance exists. All mutable data is kept in its two maps, so callers share state
 * through getInstance().
 */
public class ProjectionManager {

    private static final ProjectionManager INSTANCE = new ProjectionManager();
    /**
     * Combo stages are capped at this value. At this stage, activation plays extra sounds and the
     * first hit landed during replay becomes a transcend strike.
     */
    public static final int MAX_COMBO = 6;
    /**
     * Used both as the length of the combo window and as the number of ticks a hit player stays
     * "touched".
     */
    public static final int COMBO_WINDOW_TICKS = 20;
    /**
     * Limits the number of attack frames one planning phase can queue.
     */
    public static final int MAX_ATTACK_FRAMES = 6;
    /**
     * Cost of each planning start. At the idle regen rate below, 8 / 0.4 means 20 idle ticks to
     * regain one activation.
     */
    public static final float ENERGY_BASE_COST = 8.0f;
    public static final float ENERGY_PER_ATTACK = 2.0f;
    /**
     * Added once per IDLE tick, and only while energy is below the maximum.
     */
    public static final float ENERGY_REGEN_RATE = 0.4f;
    /**
     * Set whenever a combo ends, planning records nothing, or the player is hit. tickPlayer counts
     * it down every tick in every phase, including while frozen.
     */
    public static final int COOLDOWN_TICKS = 60;
    /**
     * Number of ticks a frozen player stays frozen. It is also the lifetime given to the
     * freeze-frame entity.
     */
    public static final int FREEZE_DURATION = 20;
    /**
     * Grows the player's bounding box by this many blocks on every side when freezeWorld collects
     * entities.
     */
    public static final double FREEZE_RADIUS = 32.0;
    /**
     * A touched player who moves less than 0.05 blocks per tick for this many consecutive ticks is
     * frozen.
     */
    public static final int TOUCH_STATIONARY_THRESHOLD = 5;
    public static final float TRIDENT_REACH = 5.0f;
    public static final float SWORD_REACH = 3.5f;
    public static final float DEFAULT_REACH = 3.0f;
    /**
     * Applied to the x/z magnitude of the target's velocity after knockback, keeping its
     * direction.
     */
    public static final double MAX_KNOCKBACK_HORIZONTAL_SPEED = 0.9;
    public static final double MAX_KNOCKBACK_VERTICAL_SPEED = 0.65;
    /**
     * Transcend damage is base * 4.2 + 22. For example, a hit of 10 becomes 10 * 4.2 + 22 = 64.
     */
    public static final float TRANSCEND_DAMAGE_MULTIPLIER = 4.2f;
    public static final float TRANSCEND_DAMAGE_FLAT = 22.0f;
    /**
     * The caster takes this fraction of the value from player.method_6063() as backlash, never
     * less than 1.
     */
    public static final float TRANSCEND_SELF_DAMAGE_RATIO = 0.5f;

    private static final class_2960 PLANNING_SPEED_ID =
        class_2960.method_60655("ixnerel", "planning_speed");
    private static final class_2960 PLANNING_STEP_ID =
        class_2960.method_60655("ixnerel", "planning_step");
    /**
     * updatePlanningSpeedBuff adds up to 12 to this over the planning phase and caps the result at
     * 23.
     */
    private static final int PLANNING_SPEED_BASE_AMPLIFIER = 11; // level 12

    /**
     * Filled lazily by getState, so any UUID looked up gets an entry, including players who are
     * only hit by the ability.
     */
    private final Map<UUID, ProjectionState> playerStates = new ConcurrentHashMap<>();
    // Track frozen entities per player: playerUUID -> set of frozen entity UUIDs
    private final Map<UUID, Set<UUID>> frozenEntitiesByPlayer = new ConcurrentHashMap<>();

    public static ProjectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Never returns null. An unknown UUID gets a new ProjectionState built from that UUID and
     * stored before it is returned.
     */
    public ProjectionState getState(UUID playerUuid) {
        return playerStates.computeIfAbsent(playerUuid, ProjectionState::new);
    }

    /**
     * Releases everything a leaving player holds: the entities frozen by their planning and, if a
     * state existed, the panel entities they spawned. unfreezeWorld runs even when no state was
     * stored.
     */
    public void removePlayer(class_3222 player) {
        ProjectionState state = playerStates.remove(player.method_5667());
        unfreezeWorld(player);
        if (state != null) clearPlanningPanels(player, state);
    }

    /**
     * Returns true when the press was used. A second press during PLANNING ends planning early and
     * starts replay, while presses during REPLAY are ignored.
     */
    public boolean handleActivation(class_3222 player) {
        ProjectionState state = getState(player.method_5667());

        return switch (state.getPhase()) {
            case IDLE -> tryStartPlanning(player, state);
            case PLANNING -> { endPlanning(player, state); yield true; }
            case COMBO_WINDOW -> tryComboChain(player, state);
            case REPLAY -> false;
            default -> false;
        };
    }

    /**
     * Checks run in order: cooldown, then frozen, then energy. Only when all pass is 8 energy
     * spent and the combo stage raised by one, capped at 6.
     */
    private boolean tryStartPlanning(class_3222 player, ProjectionState state) {
        if (state.getCooldownTicks() > 0) return false;
        if (state.isFrozen()) return false;

        if (state.getCursedEnergy() < ENERGY_BASE_COST) return false;

        state.setCursedEnergy(state.getCursedEnergy() - ENERGY_BASE_COST);
        // Chaining raises the stage on each start. For example, stage 2 in the combo window
        // becomes 3, so the activate sound below plays at pitch 0.8 + 3 * 0.1 = 1.1.
        state.setComboStage(Math.min(state.getComboStage() + 1, MAX_COMBO));
        state.setPhase(ProjectionState.Phase.PLANNING);
        state.startNewPlanning();

        // The buff is applied and nearby entities are frozen before the first planning tick, so
        // the first recorded sample already happens in the frozen world.
        applyPlanningBuffs(player, state);
        freezeWorld(player);

        class_3218 world = player.method_51469();
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            ModSounds.ACTIVATE, class_3419.field_15248, 1.0f, 0.8f + state.getComboStage() * 0.1f);
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            ModSounds.SHUTTER_CLICK, class_3419.field_15248, 1.0f, 1.0f);

        // Plays only when this activation has just reached the top stage, warning that the coming
        // replay can end in a transcend strike.
        if (state.getComboStage() >= MAX_COMBO) {
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.TRANSCEND_CHARGE, class_3419.field_15248, 1.0f, 0.85f);
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14891, class_3419.field_15248, 0.8f, 1.35f);
        }

        world.method_14199(class_2398.field_11207,
            player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
            20, 0.5, 1.0, 0.5, 0.1);
        world.method_14199(class_2398.field_23114,
            player.method_23317(), player.method_23318() + 1.1, player.method_23321(),
            12, 0.55, 1.05, 0.55, 0.02);
        world.method_14199(class_2398.field_17909,
            player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
            1, 0, 0, 0, 0);

        // Every state change in this class sets the dirty flag; syncIfDirty sends the state once
        // at the end of the player's tick.
        state.setDirty(true);
        return true;
    }

    /**
     * Chaining is refused at the top stage or when energy cannot cover another start. Either case
     * closes the combo with a cooldown and returns false. Otherwise it takes the same path as a
     * fresh start, cooldown and frozen checks included.
     */
    private boolean tryComboChain(class_3222 player, ProjectionState state) {
        if (state.getComboStage() >= MAX_COMBO) {
            endCombo(player, state);
            return false;
        }

        if (state.getCursedEnergy() < ENERGY_BASE_COST) {
            endCombo(player, state);
            return false;
        }

        return tryStartPlanning(player, state);
    }

    public boolean registerAttackFrame(class_3222 player) {
        return registerAttackFrame(player, null);
    }

    /**
     * Queues one hit to be dealt later during replay. It is accepted only during PLANNING, below 6
     * frames and with at least 2 energy, and each accepted frame costs 2 energy.
     */
    public boolean registerAttackFrame(class_3222 player, class_1297 explicitTarget) {
        ProjectionState state = getState(player.method_5667());
        if (state.getPhase() != ProjectionState.Phase.PLANNING) return false;
        if (state.getAttackFrames().size() >= MAX_ATTACK_FRAMES) return false;
        if (state.getCursedEnergy() < ENERGY_PER_ATTACK) return false;

        float reach = DEFAULT_REACH;
        float damage = 1.0f;

        // Damage and reach come from the held item. A sword gives its method_8022().method_8028()
        // value + 4 and 3.5 reach. A trident gives a flat 8 and 5 reach. An axe gives that value +
        // 5 and 3.5 reach. Anything else, or an empty hand, gives 1 damage and 3 reach.
        class_1799 held = player.method_6047();
        if (!held.method_7960()) {
            if (held.method_7909() instanceof class_1829 sword) {
                damage = sword.method_8022().method_8028() + 4;
                reach = SWORD_REACH;
            } else if (held.method_7909() instanceof class_1835) {
                damage = 8.0f;
                reach = TRIDENT_REACH;
            } else if (held.method_7909() instanceof class_1743 axe) {
                damage = axe.method_8022().method_8028() + 5;
                reach = SWORD_REACH;
            }
        }

        // The look direction is stored in the frame, and replay later uses it as the aiming cone
        // when the stored target cannot be used.
        class_243 lookDir = player.method_5828(1.0f);

        // An explicit target always wins. Otherwise a ray search runs, and the id may be null when
        // nothing is in sight.
        UUID targetId = explicitTarget != null
            ? explicitTarget.method_5667()
            : findTargetInSight(player, lookDir, reach);

        // Ties the hit to the newest recorded sample, so it fires when replay reaches the spot
        // where the player clicked. For example, with 10 samples it fires at index 9. Before the
        // first planning tick the path is empty, so the index is clamped to 0.
        int pathIndex = state.getRecordedPath().size() - 1;
        if (pathIndex < 0) pathIndex = 0;

        AttackFrame frame = new AttackFrame(
            pathIndex,
            player.method_19538(),
            lookDir,
            reach,
            damage,
            targetId
        );

        state.getAttackFrames().add(frame);
        state.setCursedEnergy(state.getCursedEnergy() - ENERGY_PER_ATTACK);

        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            ModSounds.SHUTTER_CLICK, class_3419.field_15248, 0.8f, 1.4f);
        // The burst appears 1.5 blocks ahead of the player along the look direction, starting 1.2
        // above the feet.
        player.method_51469().method_14199(class_2398.field_11208,
            player.method_23317() + lookDir.field_1352 * 1.5, player.method_23318() + 1.2 + lookDir.field_1351 * 1.5,
            player.method_23321() + lookDir.field_1350 * 1.5,
            8, 0.2, 0.2, 0.2, 0.1);

        state.setDirty(true);
        return true;
    }

    /**
     * Casts a ray of length reach from the eye position along the look direction. Only living
     * entities inside the player's box grown by reach are tested. Each candidate's box is inflated
     * by 0.3 before clipping, and the one whose hit point is closest to the ray start wins.
     * Returns null when no box is crossed.
     */
    private UUID findTargetInSight(class_3222 player, class_243 lookDir, float reach) {
        class_243 start = player.method_33571();
        class_243 end = start.method_1019(lookDir.method_1021(reach));

        class_238 searchBox = player.method_5829().method_1014(reach);
        class_1297 closest = null;
        double closestDist = Double.MAX_VALUE;

        for (class_1297 entity : player.method_51469().method_8333(player, searchBox, class_1301.field_6156)) {
            if (!(entity instanceof class_1309)) continue;
            class_238 entityBox = entity.method_5829().method_1014(0.3);
            var hitResult = entityBox.method_992(start, end);
            if (hitResult.isPresent()) {
                double dist = start.method_1025(hitResult.get());
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = entity;
                }
            }
        }

        return closest != null ? closest.method_5667() : null;
    }

    /**
     * Removes the buff and releases frozen entities before replay, so targets move normally while
     * being struck.
     */
    private void endPlanning(class_3222 player, ProjectionState state) {
        removePlanningBuffs(player);
        unfreezeWorld(player);

        // An empty path means planning ended before any tick recorded a sample, for example by
        // pressing twice in one tick. The ability then resets straight to cooldown instead of
        // replaying nothing.
        if (state.getRecordedPath().isEmpty()) {
            clearPlanningPanels(player, state);
            state.fullReset();
            state.setCooldownTicks(COOLDOWN_TICKS);
            state.setDirty(true);
            return;
        }

        // The combo stage is kept, so replay effects, the chain check and the transcend check all
        // see the stage reached by this activation.
        state.setPhase(ProjectionState.Phase.REPLAY);
        state.setReplayIndex(0);
        state.setPhaseTicks(0);

        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            ModSounds.WHOOSH, class_3419.field_15248, 1.0f, 0.7f + state.getComboStage() * 0.15f);

        state.setDirty(true);
    }

    /**
     * Must be called once per server tick. It visits every player in every loaded world, and each
     * player's state advances exactly one tick.
     */
    public void tick(MinecraftServer server) {
        for (class_3218 world : server.method_3738()) {
            for (class_3222 player : world.method_18456()) {
                tickPlayer(player);
            }
        }
    }

    /**
     * The cooldown counts down before anything else, even while frozen. A frozen player skips
     * touch tracking and every phase handler, so planning, replay timers and energy regen all
     * pause until the freeze ends.
     */
    private void tickPlayer(class_3222 player) {
        ProjectionState state = getState(player.method_5667());

        if (state.getCooldownTicks() > 0) {
            state.setCooldownTicks(state.getCooldownTicks() - 1);
        }

        if (state.isFrozen()) {
            tickFrozen(player, state);
            syncIfDirty(player, state);
            return;
        }

        // Touch tracking runs before the phase handler and can freeze the player, but the phase
        // handler still runs in that same tick.
        if (state.isTouched()) {
            tickTouched(player, state);
        }

        switch (state.getPhase()) {
            case IDLE -> tickIdle(player, state);
            case PLANNING -> tickPlanning(player, state);
            case COMBO_WINDOW -> tickComboWindow(player, state);
            case REPLAY -> tickReplay(player, state);
            default -> { }
        }

        syncIfDirty(player, state);
    }

    /**
     * Appends one sample per tick to the path, yaw, pitch and panel lists together, so index i
     * means the same tick in all four. The speed buff is computed from the tick count before it is
     * incremented.
     */
    private void tickPlanning(class_3222 player, ProjectionState state) {
        int tick = state.getPhaseTicks();
        updatePlanningSpeedBuff(player, state);

        state.getRecordedPath().add(player.method_19538());
        state.getRecordedCameraYaw().add(player.method_36454());
        state.getRecordedCameraPitch().add(player.method_36455());

        state.getRecordedPathPanels().add(spawnPlanningPathPanel(player, player.method_19538(), state));

        maintainWorldFreeze(player);

        state.setPhaseTicks(tick + 1);

        // With 40 max planning ticks, samples are taken at phase ticks 0 to 39, and the 40th
        // sample ends planning in the same tick.
        if (tick + 1 >= state.getMaxPlanningTicks()) {
            endPlanning(player, state);
        }

        state.setDirty(true);
    }

    /**
     * Moves the player along the path stepsPerTick samples per tick. For example, 40 samples at 3
     * steps take 14 ticks, and the last tick plays only index 39 before endReplay runs. If the yaw
     * or pitch lists are shorter than the path, the player's current angle is used.
     */
    private void tickReplay(class_3222 player, ProjectionState state) {
        var path = state.getRecordedPath();
        var yawPath = state.getRecordedCameraYaw();
        var pitchPath = state.getRecordedCameraPitch();
        int stepsPerTick = state.getReplayStepsPerTick();
        int startIdx = state.getReplayIndex();

        for (int i = 0; i < stepsPerTick && startIdx + i < path.size(); i++) {
            int currentIdx = startIdx + i;

            class_243 targetPos = path.get(currentIdx);
            float targetYaw = currentIdx < yawPath.size()
                ? yawPath.get(currentIdx) : player.method_36454();
            float targetPitch = currentIdx < pitchPath.size()
                ? pitchPath.get(currentIdx) : player.method_36455();

            // Teleports with an empty flag set, so the coordinates and angles are absolute. The
            // rotation setters that follow bring the remaining stored angles in line with the
            // recorded camera.
            player.method_48105(player.method_51469(),
                targetPos.field_1352, targetPos.field_1351, targetPos.field_1350,
                Set.of(), targetYaw, targetPitch);

            player.method_36456(targetYaw);
            player.method_36457(targetPitch);
            player.method_5847(targetYaw);
            player.method_5636(targetYaw);

            // The panel for this sample breaks just as the player passes it, and only once,
            // because its slot is set to null afterwards.
            breakPlanningPanelAtIndex(player, state, currentIdx);

            // A true return means a transcend strike has already cleared the path and moved the
            // phase to IDLE. Continuing would index into emptied lists, so the method stops here
            // and skips the index update.
            if (executeAttacksAtIndex(player, state, currentIdx)) {
                state.setDirty(true);
                return;
            }

            spawnReplayParticles(player, state);
            // One whoosh sound every 6 samples, getting louder and higher by combo stage.
            if (currentIdx % 6 == 0) {
                player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.WHOOSH, class_3419.field_15248,
                    0.28f + state.getComboStage() * 0.07f,
                    1.0f + state.getComboStage() * 0.06f);
            }
        }

        // The new index may pass the end of the path. endReplay changes the phase, so it runs only
        // once.
        int newIdx = startIdx + stepsPerTick;
        state.setReplayIndex(newIdx);

        if (newIdx >= path.size()) {
            endReplay(player, state);
        }

        state.setPhaseTicks(state.getPhaseTicks() + 1);
        state.setDirty(true);
    }

    /**
     * Fires every frame whose index matches, so two clicks in the same planning tick both land.
     * Damage is weaponDamage * (1 + velocity multiplier); for example, 7 with a multiplier of 0.5
     * gives 7 + 3.5 = 10.5. Returns true only when a transcend strike has reset the state.
     */
    private boolean executeAttacksAtIndex(class_3222 player, ProjectionState state, int pathIndex) {
        for (AttackFrame frame : state.getAttackFrames()) {
            if (frame.pathIndex() != pathIndex) continue;

            float bonusDamage = frame.weaponDamage() * state.getVelocityDamageMultiplier();
            float totalDamage = frame.weaponDamage() + bonusDamage;

            class_3218 world = player.method_51469();

            class_1297 target = null;
            // The stored target is used only if it still resolves and is within reach + 2 blocks
            // of the player's replayed position.
            if (frame.targetEntityId() != null) {
                target = world.method_14190(frame.targetEntityId());
                if (target != null && target.method_19538().method_1022(player.method_19538()) > frame.attackReach() + 2.0) {
                    target = null;
                }
            }

            // The fallback takes the first living entity in the reach box whose unit direction
            // from the player has a dot product above 0.5 with the recorded unit look vector,
            // which means within 60 degrees. It is the first one found, not the nearest.
            if (target == null) {
                class_238 attackBox = player.method_5829().method_1014(frame.attackReach());
                for (class_1297 e : world.method_8333(player, attackBox, class_1301.field_6156)) {
                    if (!(e instanceof class_1309)) continue;
                    class_243 toEntity = e.method_19538().method_1020(player.method_19538()).method_1029();
                    double dot = toEntity.method_1026(frame.lookDirection());
                    if (dot > 0.5) {
                        target = e;
                        break;
                    }
                }
            }

            // An id that resolves to a non-living entity, or no match at all, deals nothing and
            // plays no effects for this frame.
            if (target instanceof class_1309 livingTarget) {
                livingTarget.method_5643(player.method_48923().method_48802(player), totalDamage);

                // The normal hit above is already applied. At the top stage the first landing hit
                // adds the transcend strike, and the replay is then abandoned.
                if (state.getComboStage() >= MAX_COMBO && !state.isTranscendStrikeUsed()) {
                    triggerTranscendStrike(player, livingTarget, state, totalDamage);
                    return true;
                }

                // Knockback strength is replay speed multiplier * 0.15, pushing along the x/z of
                // the player-to-target direction, with lift 0.15 * min(strength, 2). For example,
                // a multiplier of 4 gives 0.6 horizontally and 0.09 up, added to the target's
                // existing velocity before the caps.
                class_243 knockDir = livingTarget.method_19538().method_1020(player.method_19538()).method_1029();
                double knockStrength = state.getReplaySpeedMultiplier() * 0.15;
                class_243 newVelocity = livingTarget.method_18798().method_1031(
                    knockDir.field_1352 * knockStrength, 0.15 * Math.min(knockStrength, 2.0), knockDir.field_1350 * knockStrength);

                double horizontalSpeed = Math.sqrt(newVelocity.field_1352 * newVelocity.field_1352
                    + newVelocity.field_1350 * newVelocity.field_1350);
                // The horizontal part is rescaled to 0.9 without changing direction. For example,
                // x = 1.2 and z = 0 becomes x = 0.9.
                if (horizontalSpeed > MAX_KNOCKBACK_HORIZONTAL_SPEED) {
                    double scale = MAX_KNOCKBACK_HORIZONTAL_SPEED / horizontalSpeed;
                    newVelocity = new class_243(newVelocity.field_1352 * scale, newVelocity.field_1351, newVelocity.field_1350 * scale);
                }
                if (newVelocity.field_1351 > MAX_KNOCKBACK_VERTICAL_SPEED) {
                    newVelocity = new class_243(newVelocity.field_1352, MAX_KNOCKBACK_VERTICAL_SPEED, newVelocity.field_1350);
                }

                livingTarget.method_18799(newVelocity);
                // This flag is set after every direct velocity change in this class, as in
                // freezeWorld and tickFrozen.
                livingTarget.field_6037 = true;

                // A player hit this way becomes touched, with counters reset and the current
                // position as the baseline, so tickTouched measures their movement from the moment
                // of the hit.
                if (livingTarget instanceof class_3222 targetPlayer) {
                    ProjectionState targetState = getState(targetPlayer.method_5667());
                    targetState.setTouched(true);
                    targetState.setTouchedTicks(0);
                    targetState.setStationaryTicks(0);
                    targetState.setPrevPosition(targetPlayer.method_19538());
                }

                world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                    ModSounds.SHUTTER_CLICK, class_3419.field_15248, 1.0f, 0.8f);
                world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                    class_3417.field_15016, class_3419.field_15248, 0.7f, 1.2f);

                world.method_14199(class_2398.field_11208,
                    target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
                    32, 0.55, 0.55, 0.55, 0.35);
                world.method_14199(class_2398.field_22246,
                    target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
                    18, 0.35, 0.35, 0.35, 0.07);
                world.method_14199(class_2398.field_11205,
                    target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
                    24, 0.45, 0.45, 0.45, 0.18);
                world.method_14199(class_2398.field_29644,
                    target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
                    12, 0.3, 0.4, 0.3, 0.14);
            }
        }
        return false;
    }

    /**
     * The strike uses the already-computed hit damage as its base. It then hurts the caster, wipes
     * all recorded data, drops the combo to stage 0 in IDLE and freezes the caster for
     * FREEZE_DURATION ticks. No cooldown is set here.
     */
    private void triggerTranscendStrike(class_3222 player, class_1309 target, ProjectionState state, float baseDamage) {
        class_3218 world = player.method_51469();
        float transcendDamage = baseDamage * TRANSCEND_DAMAGE_MULTIPLIER + TRANSCEND_DAMAGE_FLAT;
        target.method_5643(player.method_48923().method_48802(player), transcendDamage);

        world.method_14199(class_2398.field_17909,
            target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
            1, 0, 0, 0, 0);
        world.method_14199(class_2398.field_29644,
            target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
            48, 0.8, 0.9, 0.8, 0.3);
        world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10033.method_9564()),
            target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
            80, 1.0, 1.0, 1.0, 0.35);

        world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
            ModSounds.TRANSCEND_IMPACT, class_3419.field_15248, 1.0f, 0.95f);
        world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
            ModSounds.FINISHER, class_3419.field_15248, 0.85f, 1.2f);

        state.setTranscendStrikeUsed(true);

        // For example, a value of 20 from method_6063 gives 10 backlash, and the backlash never
        // drops below 1.
        float backlash = Math.max(1.0f, player.method_6063() * TRANSCEND_SELF_DAMAGE_RATIO);
        player.method_5643(player.method_48923().method_48831(), backlash);

        // Panels still standing are removed before the panel list is cleared; clearing first would
        // lose their UUIDs.
        clearPlanningPanels(player, state);
        state.getRecordedPath().clear();
        state.getRecordedCameraYaw().clear();
        state.getRecordedCameraPitch().clear();
        state.getRecordedPathPanels().clear();
        state.getAttackFrames().clear();
        state.setReplayIndex(0);
        state.setComboStage(0);
        state.setComboWindowTicks(0);
        state.setPhase(ProjectionState.Phase.IDLE);
        freezePlayer(player, state);

        state.setDirty(true);
    }

    /**
     * At the top stage the finisher plays, and then the combo always ends. Below it, the combo
     * window opens only if at least 8 energy is left for the next start; otherwise the combo ends
     * with a cooldown.
     */
    private void endReplay(class_3222 player, ProjectionState state) {
        if (state.getComboStage() >= MAX_COMBO) {
            spawnMaxComboFinisher(player, state);
        }
        if (state.getComboStage() < MAX_COMBO && state.getCursedEnergy() >= ENERGY_BASE_COST) {
            state.setPhase(ProjectionState.Phase.COMBO_WINDOW);
            state.setComboWindowTicks(COMBO_WINDOW_TICKS);
        } else {
            endCombo(player, state);
        }

        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            ModSounds.SHUTTER_CLICK, class_3419.field_15248, 0.8f, 0.6f);

        state.setDirty(true);
    }

    /**
     * A window of 20 counts down from 20 to 1 over 20 ticks. The 21st tick sees 0 and ends the
     * combo. Particles appear on ticks where the remaining count is divisible by 3, and a pulse
     * sound where it is divisible by 4.
     */
    private void tickComboWindow(class_3222 player, ProjectionState state) {
        int remaining = state.getComboWindowTicks();
        if (remaining <= 0) {
            endCombo(player, state);
            return;
        }

        state.setComboWindowTicks(remaining - 1);

        if (remaining % 3 == 0) {
            player.method_51469().method_14199(class_2398.field_11207,
                player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                3, 0.3, 0.5, 0.3, 0.02);
        }

        if (remaining % 4 == 0) {
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.COMBO_PULSE, class_3419.field_15248, 0.45f + state.getComboStage() * 0.05f,
                1.0f + state.getComboStage() * 0.04f);
        }

        state.setDirty(true);
    }

    /**
     * Regen happens only in IDLE, cooldown included. For example, going from 0 to 8 energy takes
     * 20 ticks.
     */
    private void tickIdle(class_3222 player, ProjectionState state) {
        if (state.getCursedEnergy() < state.getMaxCursedEnergy()) {
            state.setCursedEnergy(state.getCursedEnergy() + ENERGY_REGEN_RATE);
        }
    }

    /**
     * Getting hit in any active phase cancels the ability outright, with no refund of energy
     * spent, and starts the cooldown. In IDLE nothing changes.
     */
    public void onPlayerHit(class_3222 player) {
        ProjectionState state = getState(player.method_5667());

        if (state.getPhase() == ProjectionState.Phase.IDLE) return;

        if (state.getPhase() == ProjectionState.Phase.PLANNING
                || state.getPhase() == ProjectionState.Phase.REPLAY
                || state.getPhase() == ProjectionState.Phase.COMBO_WINDOW) {

            // The order matches endPlanning: the buff and world freeze are released before the
            // panels and the state are cleared.
            removePlanningBuffs(player);
            unfreezeWorld(player);
            clearPlanningPanels(player, state);
            state.fullReset();
            state.setCooldownTicks(COOLDOWN_TICKS);

            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.SHATTER_SOUND, class_3419.field_15248, 1.0f, 0.5f);

            state.setDirty(true);
        }
    }

    /**
     * The common exit for a combo. Its panels are removed, the state is reset and the cooldown
     * starts.
     */
    private void endCombo(class_3222 player, ProjectionState state) {
        clearPlanningPanels(player, state);
        state.fullReset();
        state.setCooldownTicks(COOLDOWN_TICKS);
        state.setDirty(true);
    }

    /**
     * Zeroes the player's velocity every tick. After 20 calls the freeze ends, which is before the
     * 25-tick effects from freezePlayer would run out on their own.
     */
    private void tickFrozen(class_3222 player, ProjectionState state) {
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;

        class_3218 world = player.method_51469();
        world.method_14199(class_2398.field_11207,
            player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
            2, 0.3, 0.5, 0.3, 0.01);

        state.setFrozenTicks(state.getFrozenTicks() + 1);

        if (state.getFrozenTicks() >= FREEZE_DURATION) {
            unfreezePlayer(player, state);
        }
    }

    /**
     * Movement under 0.05 blocks since the last tick counts as standing still. Five still ticks in
     * a row freeze the player, and moving resets the count. The stationary check comes before the
     * 20-tick timeout, so a fifth still tick that lands on the timeout tick still freezes.
     */
    private void tickTouched(class_3222 player, ProjectionState state) {
        if (state.getPrevPosition() != null) {
            double moved = player.method_19538().method_1022(state.getPrevPosition());
            if (moved < 0.05) {
                state.setStationaryTicks(state.getStationaryTicks() + 1);
            } else {
                state.setStationaryTicks(0);
            }
        }
        state.setPrevPosition(player.method_19538());

        state.setTouchedTicks(state.getTouchedTicks() + 1);

        if (state.getStationaryTicks() >= TOUCH_STATIONARY_THRESHOLD) {
            state.setTouched(false);
            state.setTouchedTicks(0);
            state.setStationaryTicks(0);
            freezePlayer(player, state);
            return;
        }

        if (state.getTouchedTicks() >= COMBO_WINDOW_TICKS) {
            state.setTouched(false);
            state.setTouchedTicks(0);
            state.setStationaryTicks(0);
        }
    }

    /**
     * Applies three effects at amplifier 255 for 25 ticks, with the ambient, particle and icon
     * flags all false. It then stops the player and spawns a freeze-frame entity whose lifetime
     * matches FREEZE_DURATION, storing the entity's UUID in the state.
     */
    private void freezePlayer(class_3222 player, ProjectionState state) {
        state.setFrozen(true);
        state.setFrozenTicks(0);

        player.method_6092(new class_1293(class_1294.field_5909, 25, 255, false, false, false));
        player.method_6092(new class_1293(class_1294.field_5911, 25, 255, false, false, false));
        player.method_6092(new class_1293(class_1294.field_5901, 25, 255, false, false, false));

        player.method_18799(class_243.field_1353);
        player.field_6037 = true;

        class_3218 world = player.method_51469();
        FreezeFrameEntity freezeEntity = new FreezeFrameEntity(ModEntities.FREEZE_FRAME, world);
        freezeEntity.method_5814(player.method_23317(), player.method_23318(), player.method_23321());
        freezeEntity.setFrozenPlayerUuid(player.method_5667());
        freezeEntity.setLifetime(FREEZE_DURATION);
        world.method_8649(freezeEntity);
        state.setFreezeEntityUuid(freezeEntity.method_5667());

        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            ModSounds.FREEZE_SOUND, class_3419.field_15248, 1.0f, 0.6f);
        world.method_14199(class_2398.field_11207,
            player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
            30, 0.5, 1.0, 0.5, 0.1);
        world.method_14199(class_2398.field_22246,
            player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
            15, 0.3, 0.5, 0.3, 0.02);

        state.setDirty(true);
    }

    /**
     * Removes the same three effects that freezePlayer applied and clears the freeze fields, which
     * lets tickPlayer run phase logic again on the next tick.
     */
    private void unfreezePlayer(class_3222 player, ProjectionState state) {
        state.setFrozen(false);
        state.setFrozenTicks(0);
        state.setFreezeEntityUuid(null);

        player.method_6016(class_1294.field_5909);
        player.method_6016(class_1294.field_5911);
        player.method_6016(class_1294.field_5901);

        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            ModSounds.SHATTER_SOUND, class_3419.field_15248, 1.0f, 1.0f);
        player.method_51469().method_14199(class_2398.field_11208,
            player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
            25, 0.5, 1.0, 0.5, 0.3);

        state.setDirty(true);
    }

    /**
     * Takes a one-time snapshot of the living entities within 32 blocks, leaving out the caster,
     * and stops each one. Other players also get two 9999-tick effects at amplifiers 255 and 128.
     * The stored set replaces any earlier set for this caster, and entities that arrive later are
     * not added.
     */
    private void freezeWorld(class_3222 player) {
        class_3218 world = player.method_51469();
        Set<UUID> frozen = new HashSet<>();

        class_238 freezeBox = player.method_5829().method_1014(FREEZE_RADIUS);
        for (class_1297 entity : world.method_8335(player, freezeBox)) {
            if (!(entity instanceof class_1309 living)) continue;

            living.method_18799(class_243.field_1353);
            living.field_6037 = true;

            if (living instanceof class_3222 otherPlayer) {
                otherPlayer.method_6092(new class_1293(class_1294.field_5909, 9999, 255, false, false, false));
                otherPlayer.method_6092(new class_1293(class_1294.field_5913, 9999, 128, false, false, false));
            }

            frozen.add(entity.method_5667());
        }

        frozenEntitiesByPlayer.put(player.method_5667(), frozen);
    }

    /**
     * Re-zeroes every snapshotted entity's velocity on each planning tick. Ids that no longer
     * resolve to a living entity are skipped. Particles appear when the world's random draw with
     * bound 7 or bound 10 returns 0.
     */
    private void maintainWorldFreeze(class_3222 player) {
        Set<UUID> frozen = frozenEntitiesByPlayer.get(player.method_5667());
        if (frozen == null) return;

        class_3218 world = player.method_51469();
        for (UUID entityId : frozen) {
            class_1297 entity = world.method_14190(entityId);
            if (!(entity instanceof class_1309 living)) continue;

            living.method_18799(class_243.field_1353);
            living.field_6037 = true;

            if (world.field_9229.method_43048(7) == 0) {
                world.method_14199(class_2398.field_11207,
                    living.method_23317(), living.method_23318() + living.method_17682() * 0.6, living.method_23321(),
                    1, 0.18, 0.28, 0.18, 0.005);
            }
            if (world.field_9229.method_43048(10) == 0) {
                world.method_14199(class_2398.field_28013,
                    living.method_23317(), living.method_23318() + living.method_17682() * 0.6, living.method_23321(),
                    1, 0.14, 0.2, 0.14, 0.001);
            }
        }
    }

    /**
     * Removing the set makes a second call a no-op. Only players get effects removed here; mobs
     * had none and simply stop being held once maintainWorldFreeze stops running.
     */
    private void unfreezeWorld(class_3222 player) {
        Set<UUID> frozen = frozenEntitiesByPlayer.remove(player.method_5667());
        if (frozen == null) return;

        class_3218 world = player.method_51469();
        for (UUID entityId : frozen) {
            class_1297 entity = world.method_14190(entityId);
            if (entity instanceof class_3222 otherPlayer) {
                otherPlayer.method_6016(class_1294.field_5909);
                otherPlayer.method_6016(class_1294.field_5913);
            }
        }
    }

    /**
     * A 10-tick effect at the base amplifier. Because updatePlanningSpeedBuff reapplies it every
     * planning tick, it stays active through planning and lapses about 10 ticks after the
     * refreshing stops, unless removed earlier.
     */
    private void applyPlanningBuffs(class_3222 player, ProjectionState state) {
        player.method_6092(new class_1293(
            class_1294.field_5904, 10, PLANNING_SPEED_BASE_AMPLIFIER, false, false, true));
    }

    private void removePlanningBuffs(class_3222 player) {
        player.method_6016(class_1294.field_5904);
    }

    /**
     * progress = phaseTicks / (max - 1), clamped to 1, and the amplifier is 11 + floor(progress *
     * 12), capped at 23. For example, with 41 max ticks, tick 20 gives progress 0.5 and amplifier
     * 17, and tick 40 gives 23. The max(1, …) avoids division by zero when the planning length is
     * 1 or less.
     */
    private void updatePlanningSpeedBuff(class_3222 player, ProjectionState state) {
        int maxTicks = Math.max(1, state.getMaxPlanningTicks() - 1);
        float progress = Math.min(1.0f, (float) state.getPhaseTicks() / maxTicks);
        int amplifier = PLANNING_SPEED_BASE_AMPLIFIER + (int) Math.floor(progress * 12.0f);
        if (amplifier > 23) amplifier = 23;

        player.method_6092(new class_1293(
            class_1294.field_5904, 10, amplifier, false, false, true));
    }

    /**
     * Each panel lives 300 ticks (20 * 15) and carries the current combo stage. The returned UUID
     * is stored at the same list index as the path sample it marks.
     */
    private UUID spawnPlanningPathPanel(class_3222 player, class_243 position, ProjectionState state) {
        class_3218 world = player.method_51469();
        FreezeFrameEntity panel = new FreezeFrameEntity(ModEntities.FREEZE_FRAME, world);
        panel.method_5814(position.field_1352, position.field_1351, position.field_1350);
        panel.setFrozenPlayerUuid(player.method_5667());
        panel.setLifetime(20 * 15);
        panel.setComboIntensity(state.getComboStage());
        world.method_8649(panel);
        return panel.method_5667();
    }

    /**
     * Does nothing for an index out of range, a slot already broken (null), or a panel that no
     * longer resolves, such as one whose lifetime has run out.
     */
    private void breakPlanningPanelAtIndex(class_3222 player, ProjectionState state, int pathIndex) {
        if (pathIndex < 0 || pathIndex >= state.getRecordedPathPanels().size()) return;
        UUID panelId = state.getRecordedPathPanels().get(pathIndex);
        if (panelId == null) return;

        class_3218 world = player.method_51469();
        class_1297 entity = world.method_14190(panelId);
        if (!(entity instanceof FreezeFrameEntity panel)) return;

        double x = panel.method_23317();
        double y = panel.method_23318() + 1.0;
        double z = panel.method_23321();
        // The shatter is pushed 0.22 blocks along the direction of travel. A direction with
        // squared length under 0.0001, meaning length under 0.01, is treated as no movement, and
        // the player's look direction is used instead.
        class_243 shatterDir = getPathDirection(state, pathIndex);
        if (shatterDir.method_1027() < 0.0001) {
            shatterDir = player.method_5828(1.0f);
        }
        shatterDir = shatterDir.method_1029();
        double sx = x + shatterDir.field_1352 * 0.22;
        double sz = z + shatterDir.field_1350 * 0.22;

        world.method_14199(class_2398.field_11208, sx, y, sz,
            14, 0.2, 0.35, 0.2, 0.02);
        world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10033.method_9564()),
            sx, y, sz, 46, 0.35, 0.7, 0.35, 0.25);
        world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10033.method_9564()),
            sx, y, sz, 24, 0.18, 0.45, 0.18, 0.08);
        world.method_14199(class_2398.field_29644, sx, y, sz,
            12, 0.28, 0.48, 0.28, 0.12);
        world.method_14199(class_2398.field_11204, sx, y, sz,
            8, 0.22, 0.35, 0.22, 0.03);

        world.method_43128(null, x, y, z, class_3417.field_14583,
            class_3419.field_15248, 0.9f, 1.5f);
        world.method_43128(null, panel.method_23317(), panel.method_23318(), panel.method_23321(),
            ModSounds.SHATTER_SOUND, class_3419.field_15248, 0.7f, 1.2f);
        world.method_43128(null, x, y, z, class_3417.field_26942,
            class_3419.field_15248, 0.45f, 1.25f);

        panel.method_31472();
        // Nulling the slot stops clearPlanningPanels and later calls from touching an entity that
        // was already removed.
        state.getRecordedPathPanels().set(pathIndex, null);
    }

    /**
     * Uses a backward difference for indices above 0 and a forward difference for index 0. For
     * example, path (0,0,0), (1,0,0) at index 0 gives (1,0,0). An empty path, a single sample or
     * an index out of range gives the zero vector.
     */
    private class_243 getPathDirection(ProjectionState state, int pathIndex) {
        var path = state.getRecordedPath();
        if (path.isEmpty()) return class_243.field_1353;

        if (pathIndex > 0 && pathIndex < path.size()) {
            return path.get(pathIndex).method_1020(path.get(pathIndex - 1));
        }
        if (pathIndex + 1 < path.size()) {
            return path.get(pathIndex + 1).method_1020(path.get(pathIndex));
        }
        return class_243.field_1353;
    }

    /**
     * Effects only, centered 1 block above the player's feet. No damage or state change happens
     * here.
     */
    private void spawnMaxComboFinisher(class_3222 player, ProjectionState state) {
        class_3218 world = player.method_51469();
        double x = player.method_23317();
        double y = player.method_23318() + 1.0;
        double z = player.method_23321();

        world.method_14199(class_2398.field_17909, x, y, z, 1, 0, 0, 0, 0);
        world.method_14199(class_2398.field_11207, x, y, z, 72, 1.2, 1.2, 1.2, 0.18);
        world.method_14199(class_2398.field_29644, x, y, z, 48, 1.0, 0.9, 1.0, 0.26);
        world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10033.method_9564()),
            x, y, z, 96, 1.3, 1.0, 1.3, 0.34);

        world.method_43128(null, x, y, z, ModSounds.SHATTER_SOUND, class_3419.field_15248, 1.1f, 0.7f);
        world.method_43128(null, x, y, z, ModSounds.FINISHER, class_3419.field_15248, 1.0f, 1.05f);
        world.method_43128(null, x, y, z, class_3417.field_14956, class_3419.field_15248, 0.55f, 1.25f);
    }

    /**
     * Removes each panel that still resolves but leaves the UUID list itself untouched, so callers
     * either reset the state or clear the list afterwards.
     */
    private void clearPlanningPanels(class_3222 player, ProjectionState state) {
        class_3218 world = player.method_51469();
        for (UUID panelId : state.getRecordedPathPanels()) {
            if (panelId == null) continue;
            class_1297 entity = world.method_14190(panelId);
            if (entity instanceof FreezeFrameEntity panel) {
                panel.method_31472();
            }
        }
    }

    /**
     * Particle counts grow with the combo stage. For example, stage 3 gives 12 and 17 in the first
     * two bursts plus 6 from the stage-2 tier. The field_29644 burst begins at stage 4 and the
     * single field_17909 particle at stage 5.
     */
    private void spawnReplayParticles(class_3222 player, ProjectionState state) {
        class_3218 world = player.method_51469();
        int combo = state.getComboStage();

        world.method_14199(class_2398.field_22246,
            player.method_23317(), player.method_23318() + 0.5, player.method_23321(),
            combo * 4, 0.24, 0.35, 0.24, 0.02);
        world.method_14199(class_2398.field_11204,
            player.method_23317(), player.method_23318() + 0.55, player.method_23321(),
            8 + combo * 3, 0.32, 0.45, 0.32, 0.03);

        if (combo >= 2) {
            world.method_14199(class_2398.field_11207,
                player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                combo * 2, 0.35, 0.55, 0.35, 0.03);
        }

        if (combo >= 4) {
            world.method_14199(class_2398.field_29644,
                player.method_23317(), player.method_23318() + 0.5, player.method_23321(),
                14, 0.45, 0.65, 0.45, 0.14);
        }
        if (combo >= 5) {
            world.method_14199(class_2398.field_17909,
                player.method_23317(), player.method_23318() + 1.1, player.method_23321(),
                1, 0, 0, 0, 0);
        }
    }

    /**
     * Sends the state at most once per player per tick, then clears the flag, so every change made
     * during the tick goes out in one packet.
     */
    private void syncIfDirty(class_3222 player, ProjectionState state) {
        if (state.isDirty()) {
            ModNetworking.sendStateToPlayer(player, state);
            state.setDirty(false);
        }
    }
}
