package com.ixnerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnerel.ability.ProjectionManager;
import com.ixnerel.ability.ProjectionState;
import com.ixnerel.ability.ProjectionState.Phase;
import host.Host;
import java.util.function.Consumer;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import org.junit.jupiter.api.Test;

class ServerJobsTest {
    static ProjectionState state(Host host) {
        return ProjectionManager.getInstance().getState(host.player.method_5667());
    }

    static class_1309 living(Host host, String name) {
        return (class_1309) host.entity(name);
    }

    @Test
    void activationStartsPlanningAndHoldsTheWorldStill() {
        Host host = new Host(null);
        host.run("spawn mob zombie 0 0 5");
        host.run("spawn player steve 3 0 0");
        host.run("spawn mob far 40 0 0");
        host.entity("zombie").method_18799(new class_243(0.4, 0, 0));
        host.entity("far").method_18799(new class_243(0.4, 0, 0));
        host.run("key R");
        host.run("tick 2");
        ProjectionState state = state(host);
        assertEquals(Phase.PLANNING, state.getPhase());
        assertEquals(1, state.getComboStage());
        assertEquals(92.0f, state.getCursedEnergy(), 0.001f);
        assertTrue(host.player.effects.containsKey(class_1294.field_5904));
        assertEquals(0.0, host.entity("zombie").method_23317(), 0.5);
        assertTrue(host.entity("far").method_23317() > 40.3);
        assertTrue(living(host, "steve").effects.keySet().containsAll(java.util.List.of(class_1294.field_5909, class_1294.field_5913)));
        assertTrue(host.log.contains("sound ixnerel:activate"));
    }

    @Test
    void activationIsRefusedOnCooldownWhileFrozenOrWithoutEnergy() {
        for (Consumer<ProjectionState> refusal : java.util.List.<Consumer<ProjectionState>>of(
                s -> s.setCooldownTicks(10), s -> s.setFrozen(true), s -> s.setCursedEnergy(7.0f))) {
            Host host = new Host(null);
            refusal.accept(state(host));
            float energy = state(host).getCursedEnergy();
            host.run("key R");
            host.run("tick 2");
            assertEquals(Phase.IDLE, state(host).getPhase());
            assertFalse(host.log.contains("sound ixnerel:activate"));
            assertTrue(state(host).getCursedEnergy() >= energy);
        }
    }

    static Host host(String... commands) {
        Host host = new Host(null);
        for (String command : commands) host.run(command);
        return host;
    }

    static int ticksUntil(Host host, Phase phase) {
        int ticks = 0;
        while (state(host).getPhase() != phase && ticks < 400) {
            host.run("tick");
            ticks++;
        }
        return ticks;
    }

    @Test
    void planningRecordsEveryTickAndEndsAtTheStageLength() {
        Host host = host("key R", "tick 2", "look 30 10", "move 0 0 1", "tick 3");
        ProjectionState state = state(host);
        assertEquals(4, state.getRecordedPath().size());
        assertEquals(4, state.getRecordedPathPanels().size());
        assertEquals(30.0f, state.getRecordedCameraYaw().get(3));
        assertEquals(10.0f, state.getRecordedCameraPitch().get(3));
        assertEquals(1.0, state.getRecordedPath().get(3).field_1350, 1e-9);
        assertEquals(11, host.player.effects.get(class_1294.field_5904).getAmplifier());
        host.run("tick 43");
        assertEquals(47, state.getRecordedPath().size());
        assertEquals(22, host.player.effects.get(class_1294.field_5904).getAmplifier());
        host.run("tick");
        assertEquals(Phase.REPLAY, state.getPhase());
        assertEquals(48, state.getRecordedPath().size());
        assertFalse(host.player.effects.containsKey(class_1294.field_5904));
    }

    @Test
    void planningLengthAndReplayStepsFollowTheStage() {
        int[] lengths = {48, 40, 36, 30, 24, 20};
        int[] steps = {12, 16, 20, 24, 32};
        for (int stage = 1; stage <= 6; stage++) {
            Host host = new Host(null);
            state(host).setComboStage(stage - 1);
            host.run("key R");
            host.run("tick");
            assertEquals(lengths[stage - 1], ticksUntil(host, Phase.REPLAY), "stage " + stage);
            host.run("tick");
            // At stage 6 the 20 points are all replayed in the first tick, which ends the combo.
            assertEquals(stage < 6 ? steps[stage - 1] : 0, state(host).getReplayIndex(), "stage " + stage);
        }
    }

    @Test
    void pressingAgainEndsPlanningAndTwiceInOneTickEndsTheCombo() {
        Host early = host("key R", "tick 4", "key R", "tick 2");
        assertEquals(Phase.COMBO_WINDOW, state(early).getPhase());
        assertEquals(4, state(early).getRecordedPath().size());

        Host twice = host("key R", "key R", "tick 3");
        assertEquals(Phase.IDLE, state(twice).getPhase());
        assertEquals(0, state(twice).getComboStage());
        assertEquals(58, state(twice).getCooldownTicks());
        assertFalse(twice.log.stream().anyMatch(line -> line.startsWith("spawned ixnerel:freeze_frame")));
    }
}
