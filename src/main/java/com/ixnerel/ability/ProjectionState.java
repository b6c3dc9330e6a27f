package com.ixnerel.ability;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_243;

/**
 * Per-player state for the Projection Sorcery v2 system.
 * Phases: IDLE, PLANNING, REPLAY, COMBO_WINDOW
 *
 * Dynamic Speedup Mechanics:
 *   Stage 0/1: 48 ticks planning, 6× replay speed, 0.5× velocity damage
 *   Stage 2:  40 ticks planning, 10× replay speed, 1.0× velocity damage
 *   Stage 3:  36 ticks planning, 14× replay speed, 1.5× velocity damage
 *   Stage 4:  30 ticks planning, 20× replay speed, 2.0× velocity damage
 *   Stage 5:  24 ticks planning, 30× replay speed, 3.0× velocity damage
 *   Stage 6:  20 ticks planning, 46× replay speed, 7.0× velocity damage
 *
 * The 24 FPS Rule: Each tick sub-divides into steps.
 *   Stage 0/1: 12 steps/tick
 *   Stage 2: 16 steps/tick
 *   ...up to 40 steps/tick at stage 6
 */
public class ProjectionState {

    // ==================== Phase ====================
    public enum Phase { IDLE, PLANNING, REPLAY, COMBO_WINDOW }

    // ==================== Identity ====================
    private final UUID playerUuid;

    // ==================== Lifecycle ====================
    private Phase phase = Phase.IDLE;
    /**
     * Only setters that also set dirty = true flag a change; phaseTicks, comboWindowTicks,
     * replayIndex, frozenTicks and the touch fields change without flagging.
     */
    private int phaseTicks = 0;
    private int comboStage = 0;            // current combo stage
    private int comboWindowTicks = 0;      // ticks remaining in post-replay combo window
    private boolean transcendStrikeUsed = false; // whether transcend strike was used this cycle

    // ==================== Recording Data ====================
    private final List<class_243> recordedPath = new ArrayList<>();
    /**
     * The recording lists are always cleared together in startNewPlanning and fullReset.
     */
    private final List<Float> recordedCameraYaw = new ArrayList<>();
    private final List<Float> recordedCameraPitch = new ArrayList<>();

    // Panel id recorded for each path point
    private final List<UUID> recordedPathPanels = new ArrayList<>();

    // Attack recording during planning
    private final List<AttackFrame> attackFrames = new ArrayList<>();

    // ==================== Replay Data ====================
    private int replayIndex = 0;
    private boolean frozen = false;
    private int frozenTicks = 0;
    private UUID freezeEntityUuid = null;

    // ==================== Touch / Cancel Mechanics ====================
    private boolean touched = false;
    private int touchedTicks = 0;
    private int stationaryTicks = 0;
    private class_243 prevPosition = null;

    // ==================== Resources ====================
    private float cursedEnergy = 100.0F;
    private float maxCursedEnergy = 100.0F;
    private int cooldownTicks = 0;

    // ==================== Dirty Tracking ====================
    private boolean dirty = true;

    // ==================== Constructor ====================
    public ProjectionState(UUID playerUuid) {
        this.playerUuid = playerUuid;
    }

    // ==================== Getters / Setters ====================

    public UUID getPlayerUuid() { return playerUuid; }

    public Phase getPhase() { return phase; }
    public void setPhase(Phase phase) { this.phase = phase; dirty = true; }

    public int getPhaseTicks() { return phaseTicks; }
    public void setPhaseTicks(int ticks) { this.phaseTicks = ticks; }

    public int getComboStage() { return comboStage; }
    public void setComboStage(int stage) { this.comboStage = stage; dirty = true; }

    public int getComboWindowTicks() { return comboWindowTicks; }
    public void setComboWindowTicks(int ticks) { this.comboWindowTicks = ticks; }

    public boolean isTranscendStrikeUsed() { return transcendStrikeUsed; }
    public void setTranscendStrikeUsed(boolean used) { this.transcendStrikeUsed = used; dirty = true; }

    public List<class_243> getRecordedPath() { return recordedPath; }
    public List<Float> getRecordedCameraYaw() { return recordedCameraYaw; }
    public List<Float> getRecordedCameraPitch() { return recordedCameraPitch; }
    public List<UUID> getRecordedPathPanels() { return recordedPathPanels; }

    public List<AttackFrame> getAttackFrames() { return attackFrames; }

    public int getReplayIndex() { return replayIndex; }
    public void setReplayIndex(int idx) { this.replayIndex = idx; }

    public boolean isFrozen() { return frozen; }
    public void setFrozen(boolean frozen) { this.frozen = frozen; dirty = true; }

    public int getFrozenTicks() { return frozenTicks; }
    public void setFrozenTicks(int ticks) { this.frozenTicks = ticks; }

    public UUID getFreezeEntityUuid() { return freezeEntityUuid; }
    public void setFreezeEntityUuid(UUID uuid) { this.freezeEntityUuid = uuid; }

    public boolean isTouched() { return touched; }
    public void setTouched(boolean touched) { this.touched = touched; }

    public int getTouchedTicks() { return touchedTicks; }
    public void setTouchedTicks(int ticks) { this.touchedTicks = ticks; }

    public int getStationaryTicks() { return stationaryTicks; }
    public void setStationaryTicks(int ticks) { this.stationaryTicks = ticks; }

    public class_243 getPrevPosition() { return prevPosition; }
    public void setPrevPosition(class_243 pos) { this.prevPosition = pos; }

    public float getCursedEnergy() { return cursedEnergy; }
    public void setCursedEnergy(float energy) {
        // Clamped to 0..maxCursedEnergy: with the max at 100, setCursedEnergy(130) stores 100 and
        // setCursedEnergy(-5) stores 0.
        this.cursedEnergy = Math.max(0, Math.min(maxCursedEnergy, energy));
        dirty = true;
    }
    public float getMaxCursedEnergy() { return maxCursedEnergy; }

    public int getCooldownTicks() { return cooldownTicks; }
    public void setCooldownTicks(int ticks) { this.cooldownTicks = ticks; dirty = true; }

    public boolean isDirty() { return dirty; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }

    // ==================== Computed Properties ====================

    /** Max planning ticks for current combo stage (decreases as stage increases) */
    public int getMaxPlanningTicks() {
        // Stages 0 and 1 and any value outside 2–6, negative or above 6, fall to the default row;
        // the three tables below follow the same rule.
        return switch (comboStage) {
            case 2 -> 40;
            case 3 -> 36;
            case 4 -> 30;
            case 5 -> 24;
            case 6 -> 20;
            default -> 48;
        };
    }

    /** Visual replay speed multiplier. Increases with combo. */
    public float getReplaySpeedMultiplier() {
        return switch (comboStage) {
            case 2 -> 10.0F;
            case 3 -> 14.0F;
            case 4 -> 20.0F;
            case 5 -> 30.0F;
            case 6 -> 46.0F;
            default -> 6.0F;
        };
    }

    /** Movement damage multiplier during replay. Increases with combo. */
    public float getVelocityDamageMultiplier() {
        return switch (comboStage) {
            case 2 -> 1.0F;
            case 3 -> 1.5F;
            case 4 -> 2.0F;
            case 5 -> 3.0F;
            case 6 -> 7.0F;
            default -> 0.5F;
        };
    }

    /** Number of simulation sub-steps per game tick. More = smoother. */
    public int getReplayStepsPerTick() {
        // Rises with stage alongside the replay speed in the table above: 12 steps at stage 0/1,
        // 40 at stage 6.
        return switch (comboStage) {
            case 2 -> 16;
            case 3 -> 20;
            case 4 -> 24;
            case 5 -> 32;
            case 6 -> 40;
            default -> 12;
        };
    }

    // ==================== Lifecycle Methods ====================

    /** Initialize a fresh planning session */
    public void startNewPlanning() {
        // Unlike fullReset, leaves phase, comboStage, the combo window, freeze, touch and resource
        // fields as they are, so stage-based values carry into the next planning run.
        recordedPath.clear();
        recordedCameraYaw.clear();
        recordedCameraPitch.clear();
        recordedPathPanels.clear();
        attackFrames.clear();
        replayIndex = 0;
        phaseTicks = 0;
        // Cleared per planning run, so the strike is available once per cycle.
        transcendStrikeUsed = false;
        dirty = true;
    }

    /** Full reset of all per-session state */
    public void fullReset() {
        // cursedEnergy, maxCursedEnergy and cooldownTicks are left unchanged; only session state
        // returns to defaults.
        phase = Phase.IDLE;
        phaseTicks = 0;
        comboStage = 0;
        comboWindowTicks = 0;
        recordedPath.clear();
        recordedCameraYaw.clear();
        recordedCameraPitch.clear();
        recordedPathPanels.clear();
        attackFrames.clear();
        replayIndex = 0;
        frozen = false;
        frozenTicks = 0;
        freezeEntityUuid = null;
        touched = false;
        touchedTicks = 0;
        stationaryTicks = 0;
        prevPosition = null;
        transcendStrikeUsed = false;
        dirty = true;
    }
}
