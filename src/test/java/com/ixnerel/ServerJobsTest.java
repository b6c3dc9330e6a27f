/*
 * Server-side tests of the projection ability. Each drives a fresh Host with typed commands and
 * then reads the player's ProjectionState through ProjectionManager, or the host log. A press
 * starts PLANNING, which records a path and attack frames until the stage's length or another
 * press. REPLAY then carries the player along the path and strikes, and COMBO_WINDOW either chains
 * the next stage or ends in IDLE with a cooldown. ClientJobsTest also uses the static helpers
 * host, with and state.
 */
package com.ixnerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnerel.ability.ProjectionManager;
import com.ixnerel.ability.ProjectionState;
import com.ixnerel.ability.ProjectionState.Phase;
import host.Host;
import com.ixnerel.ability.AttackFrame;
import com.ixnerel.client.IxneRelClient;
import com.ixnerel.entity.FreezeFrameEntity;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import org.junit.jupiter.api.Test;

class ServerJobsTest {
    static ProjectionState state(Host host) {
        // The state is found by the player's UUID, so each host's player has its own state.
        return ProjectionManager.getInstance().getState(host.player.method_5667());
    }

    static class_1309 living(Host host, String name) {
        return (class_1309) host.entity(name);
    }

    @Test
    void activationStartsPlanningAndHoldsTheWorldStill() {
        Host host = new Host(null);
        // The zombie at 5 and the mob at 40 both get a 0.4 push along x, to show which one
        // activation holds still.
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
        // Activation costs 8 of the starting 100 energy.
        assertEquals(92.0f, state.getCursedEnergy(), 0.001f);
        assertTrue(host.player.effects.containsKey(class_1294.field_5904));
        // The zombie stays within 0.5 of x = 0, so its push was cancelled, while the mob 40 away
        // moved more than 0.3 and was not held.
        assertEquals(0.0, host.entity("zombie").method_23317(), 0.5);
        assertTrue(host.entity("far").method_23317() > 40.3);
        // The other player nearby gets both effects from activation.
        assertTrue(living(host, "steve").effects.keySet().containsAll(List.of(class_1294.field_5909, class_1294.field_5913)));
        assertTrue(host.log.contains("sound ixnerel:activate"));
    }

    @Test
    void activationIsRefusedOnCooldownWhileFrozenOrWithoutEnergy() {
        // Each case blocks activation on its own: a running cooldown, the frozen flag, or 7
        // energy, which is below the 8 an activation costs.
        for (Consumer<ProjectionState> refusal : List.<Consumer<ProjectionState>>of(
                s -> s.setCooldownTicks(10), s -> s.setFrozen(true), s -> s.setCursedEnergy(7.0f))) {
            Host host = with(refusal);
            float energy = state(host).getCursedEnergy();
            host.run("key R");
            host.run("tick 2");
            assertEquals(Phase.IDLE, state(host).getPhase());
            assertFalse(host.log.contains("sound ixnerel:activate"));
            // Idle energy may regenerate, so the check is that energy did not fall, not that it
            // stayed equal.
            assertTrue(state(host).getCursedEnergy() >= energy);
        }
    }

    static Host host(String... commands) {
        return with(state -> { }, commands);
    }

    /** A fresh host whose player's state is first set up, then the commands run. */
    static Host with(Consumer<ProjectionState> setup, String... commands) {
        // The setup runs before any command, so it shapes the state the player starts with.
        Host host = new Host(null);
        setup.accept(state(host));
        for (String command : commands) host.run(command);
        return host;
    }

    static int ticksUntil(Host host, Phase phase) {
        int ticks = 0;
        // The 400-tick cap turns a phase that is never reached into a returned 400, which fails
        // the caller's assertion instead of looping forever.
        while (state(host).getPhase() != phase && ticks < 400) {
            host.run("tick");
            ticks++;
        }
        return ticks;
    }

    @Test
    void planningRecordsEveryTickAndEndsAtTheStageLength() {
        // The tick that takes the press records nothing and each later planning tick records one
        // point, so two ticks plus three give four. The last point is taken after the look and the
        // move.
        Host host = host("key R", "tick 2", "look 30 10", "move 0 0 1", "tick 3");
        ProjectionState state = state(host);
        assertEquals(4, state.getRecordedPath().size());
        assertEquals(4, state.getRecordedPathPanels().size());
        assertEquals(30.0f, state.getRecordedCameraYaw().get(3));
        assertEquals(10.0f, state.getRecordedCameraPitch().get(3));
        // The fourth point holds the one-block move.
        assertEquals(1.0, state.getRecordedPath().get(3).field_1350, 1e-9);
        // The amplifier of the effect given on activation grows with the points recorded: 11 at
        // four points, 22 at 47.
        assertEquals(11, host.player.effects.get(class_1294.field_5904).getAmplifier());
        host.run("tick 43");
        assertEquals(47, state.getRecordedPath().size());
        assertEquals(22, host.player.effects.get(class_1294.field_5904).getAmplifier());
        // The 48th point fills the stage-1 plan. The phase turns to REPLAY and the effect is
        // removed.
        host.run("tick");
        assertEquals(Phase.REPLAY, state.getPhase());
        assertEquals(48, state.getRecordedPath().size());
        assertFalse(host.player.effects.containsKey(class_1294.field_5904));
    }

    @Test
    void planningLengthAndReplayStepsFollowTheStage() {
        // The first array is the planning length for stages 1 to 6; the second is the path points
        // replayed in one tick for stages 1 to 5.
        int[] lengths = {48, 40, 36, 30, 24, 20};
        int[] steps = {12, 16, 20, 24, 32};
        for (int stage = 1; stage <= 6; stage++) {
            int previous = stage - 1;
            // Activation raises the stage by one, so starting from stage - 1 plans this stage.
            // previous is its own variable so the lambda can capture it.
            Host host = with(state -> state.setComboStage(previous), "key R", "tick");
            // Counted from after the press's own tick, the ticks until REPLAY equal the stage's
            // planning length.
            assertEquals(lengths[stage - 1], ticksUntil(host, Phase.REPLAY), "stage " + stage);
            // After one replay tick, the index shows how many points that tick covered.
            host.run("tick");
            // At stage 6 the 20 points are all replayed in the first tick, which ends the combo.
            assertEquals(stage < 6 ? steps[stage - 1] : 0, state(host).getReplayIndex(), "stage " + stage);
        }
    }

    @Test
    void pressingAgainEndsPlanningAndTwiceInOneTickEndsTheCombo() {
        // The second press cuts the recording at four points. Replaying 12 points a tick, the path
        // is done in one tick and the combo window is reached.
        Host early = host("key R", "tick 4", "key R", "tick 2");
        assertEquals(Phase.COMBO_WINDOW, state(early).getPhase());
        assertEquals(4, state(early).getRecordedPath().size());

        // Two presses before any tick end the combo at once, before any freeze frame spawns. The
        // 60-tick cooldown has then counted down through the two remaining ticks.
        Host twice = host("key R", "key R", "tick 3");
        assertEquals(Phase.IDLE, state(twice).getPhase());
        assertEquals(0, state(twice).getComboStage());
        assertEquals(58, state(twice).getCooldownTicks());
        assertFalse(twice.log.stream().anyMatch(line -> line.startsWith("spawned ixnerel:freeze_frame")));
    }

    static AttackFrame onlyFrame(Host host) {
        // Checking for exactly one frame first makes a row that records none, or several, fail
        // here.
        assertEquals(1, state(host).getAttackFrames().size());
        return state(host).getAttackFrames().get(0);
    }

    @Test
    void planningAttacksRecordFramesInsteadOfDamage() {
        // The attack and the registered attack both record a frame on the zombie in front. After
        // turning round there is nothing under the crosshair, so the third frame has no target.
        Host host = host("spawn mob zombie 0 0 2", "key R", "tick 2", "attack zombie", "send register_attack", "tick",
            "look 180 0", "send register_attack", "tick");
        UUID zombie = host.entity("zombie").method_5667();
        List<AttackFrame> frames = state(host).getAttackFrames();
        assertEquals(3, frames.size());
        assertEquals(zombie, frames.get(0).targetEntityId());
        assertEquals(zombie, frames.get(1).targetEntityId());
        assertEquals(null, frames.get(2).targetEntityId());
        // Planning deals no damage, and three frames at 2 each take energy from 92 to 86.
        assertEquals(20.0f, living(host, "zombie").getHealth());
        assertEquals(86.0f, state(host).getCursedEnergy(), 0.001f);
    }

    @Test
    void heldItemSetsFrameDamageAndReach() {
        // Each row gives the held item, the expected frame damage, the reach, and whether the
        // zombie 4.5 away is the target. Only the trident's reach of 5 covers 4.5; reaches of 3.5
        // and 3 fall short, so those frames have no target.
        String[][] table = {{"sword", "6", "3.5", "-"}, {"axe", "7", "3.5", "-"}, {"trident", "8", "5", "zombie"}, {"none", "1", "3", "-"}};
        for (String[] row : table) {
            Host host = host("spawn mob zombie 0 0 4.5", "hold " + row[0], "key R", "tick 2", "send register_attack", "tick");
            AttackFrame frame = onlyFrame(host);
            assertEquals(Float.parseFloat(row[1]), frame.weaponDamage(), row[0]);
            assertEquals(Float.parseFloat(row[2]), frame.attackReach(), row[0]);
            assertEquals(row[3].equals("zombie") ? host.entity("zombie").method_5667() : null, frame.targetEntityId(), row[0]);
        }
    }

    @Test
    void framesAreLimitedToSixAndNeedEnergy() {
        Host host = host("key R", "tick 2");
        // The seventh request is refused at the six-frame limit; six frames at 2 each take energy
        // from 92 to 80.
        for (int i = 0; i < 7; i++) host.run("send register_attack");
        host.run("tick");
        assertEquals(6, state(host).getAttackFrames().size());
        assertEquals(80.0f, state(host).getCursedEnergy(), 0.001f);

        Host poor = host("key R", "tick 2");
        // 1.5 is below the 2 a frame costs, so nothing is recorded.
        state(poor).setCursedEnergy(1.5f);
        poor.run("send register_attack");
        poor.run("tick");
        assertTrue(state(poor).getAttackFrames().isEmpty());
    }

    /** Plans one frame on the named entity, steps forward and replays it. */
    static Host replayOn(String name, String... setup) {
        // Moving 1 along z between the attack and the second press gives the replay a path; the
        // second press ends planning and starts replay.
        Host host = host(setup);
        host.run("key R");
        host.run("tick 2");
        host.run("attack " + name);
        host.run("move 0 0 1");
        host.run("tick 3");
        host.run("key R");
        host.run("tick 2");
        return host;
    }

    @Test
    void replayCarriesThePlayerAndStrikesWithCappedKnockback() {
        Host host = replayOn("steve", "hold sword", "spawn player steve 0 0 2");
        // "steve", 2 ahead, takes 9.0 from a sword frame of 6 and drops from 20 to 11.
        assertTrue(host.log.contains("damage steve 9.0 (health 11.0)"));
        class_243 knock = host.entity("steve").method_18798();
        // Knockback comes out at 0.9 along the ground and 0.135 upward.
        assertEquals(0.9, Math.hypot(knock.field_1352, knock.field_1350), 1e-6);
        assertEquals(0.135, knock.field_1351, 1e-6);
        // Replay leaves the server player at the end of the path, 1 forward, and the client player
        // is kept in the same place.
        assertEquals(1.0, host.player.method_23321(), 1e-9);
        assertEquals(1.0, host.client.field_1724.method_23321(), 1e-9);
        // The struck player's own state is marked touched, which the freeze test below builds on.
        assertTrue(ProjectionManager.getInstance().getState(host.entity("steve").method_5667()).isTouched());
        assertTrue(host.world.entities().stream().noneMatch(e -> e instanceof FreezeFrameEntity));
    }

    @Test
    void replayFallsBackToTheLookConeWhenTheTargetIsGoneOrFar() {
        // The zombie is moved to 10 away before replay, so the recorded target is out of reach,
        // nobody in the look direction is hit, and its health stays 20.
        Host far = host("spawn mob zombie 0 0 2", "key R", "tick 2", "attack zombie", "move 0 0 8 zombie", "tick", "key R", "tick 2");
        assertEquals(20.0f, living(far, "zombie").getHealth());

        // This frame is registered facing backwards with no target. At replay, "ahead" on that
        // side takes 1.5 and "behind" takes nothing.
        Host cone = host("key R", "tick 2", "look 180 0", "send register_attack", "tick",
            "spawn mob ahead 1 0 -2", "spawn mob behind 0 0 2", "key R", "tick 2");
        assertEquals(18.5f, living(cone, "ahead").getHealth());
        assertEquals(20.0f, living(cone, "behind").getHealth());
    }

    @Test
    void comboWindowChainsTheNextStageOrEndsWithCooldown() {
        // Stage 1 reaches the combo window with 20 ticks left in it, and a press inside the window
        // plans stage 2, whose length is 40.
        Host chain = host("key R", "tick 3", "key R", "tick 2");
        assertEquals(Phase.COMBO_WINDOW, state(chain).getPhase());
        assertEquals(20, state(chain).getComboWindowTicks());
        chain.run("key R");
        chain.run("tick 2");
        assertEquals(Phase.PLANNING, state(chain).getPhase());
        assertEquals(2, state(chain).getComboStage());
        assertEquals(40, state(chain).getMaxPlanningTicks());

        Host expire = host("key R", "tick 3", "key R", "tick 2");
        // The window runs out after 21 ticks, and the cooldown reads 60 on the tick the phase
        // turns IDLE.
        assertEquals(21, ticksUntil(expire, Phase.IDLE));
        assertEquals(60, state(expire).getCooldownTicks());

        Host poor = host("key R", "tick 3", "key R", "tick 2");
        // With 7 energy, below the 8 activation costs, a press in the window ends the combo
        // instead of chaining; the cooldown has already begun to count down.
        state(poor).setCursedEnergy(7.0f);
        poor.run("key R");
        poor.run("tick 2");
        assertEquals(Phase.IDLE, state(poor).getPhase());
        assertEquals(0, state(poor).getComboStage());
        assertTrue(state(poor).getCooldownTicks() > 55);

        // 14 minus 8 for activation and 2 for one frame leaves 4. The same steps that stop in
        // COMBO_WINDOW at full energy end in IDLE here, with a cooldown.
        Host spent = with(state -> state.setCursedEnergy(14.0f), "key R", "tick 3", "send register_attack", "key R", "tick 2");
        assertEquals(Phase.IDLE, state(spent).getPhase());
        assertTrue(state(spent).getCooldownTicks() > 55);
    }

    @Test
    void stageSixHitBecomesTheTranscendStrike() {
        // Stage 5 plus activation plans stage 6, and the attack records a frame on the zombie
        // before the press ends planning.
        Host host = with(state -> state.setComboStage(5),
            "spawn mob zombie 0 0 2", "key R", "tick 2", "attack zombie", "tick", "key R", "tick 2");
        // The frame's hit takes the zombie from 20 to 12, and the transcend strike of 47.6 then
        // takes it to 0.
        assertTrue(host.log.contains("damage zombie 8.0 (health 12.0)"));
        assertTrue(host.log.contains("damage zombie 47.6 (health 0.0)"));
        assertTrue(host.log.contains("sound ixnerel:transcend_impact"));
        // The strike costs the player half of its 20 health and freezes its own state, with the
        // combo reset to stage 0.
        assertEquals(10.0f, host.player.getHealth());
        assertTrue(state(host).isFrozen());
        assertEquals(Phase.IDLE, state(host).getPhase());
        assertEquals(0, state(host).getComboStage());

        // With no frame, stage 6 plays the finisher sound instead and the player keeps full
        // health.
        Host missed = with(state -> state.setComboStage(5), "key R", "tick 3", "key R", "tick 2");
        assertTrue(missed.log.contains("sound ixnerel:finisher"));
        assertEquals(Phase.IDLE, state(missed).getPhase());
        assertEquals(20.0f, missed.player.getHealth());
    }

    @Test
    void struckPlayerWhoStaysStillIsFrozenThenShattersFree() {
        Host host = replayOn("steve", "spawn player steve 0 0 2");
        class_1309 steve = living(host, "steve");
        ProjectionState steveState = ProjectionManager.getInstance().getState(steve.method_5667());
        // Waits at most 20 ticks, one tick per pass, for "steve" to be frozen.
        int ticks = 0;
        while (!steveState.isFrozen() && ticks++ < 20) host.run("tick");
        assertTrue(steveState.isFrozen());
        assertTrue(host.log.contains("sound ixnerel:freeze_sound"));
        assertTrue(steve.effects.keySet().containsAll(List.of(class_1294.field_5909, class_1294.field_5911, class_1294.field_5901)));
        // The freeze frame is found by the UUID kept in the frozen player's state, and it stands
        // exactly where that player stands.
        FreezeFrameEntity frame = (FreezeFrameEntity) host.world.method_14190(steveState.getFreezeEntityUuid());
        assertEquals(steve.method_5667(), frame.getFrozenPlayerUuid());
        assertEquals(steve.method_19538().method_1022(frame.method_19538()), 0.0, 1e-9);
        // Twenty ticks later the freeze ends: the flag is cleared, the effects are gone and the
        // frame entity is removed.
        host.run("tick 20");
        assertFalse(steveState.isFrozen());
        assertTrue(steve.effects.isEmpty());
        assertTrue(frame.isRemoved());

        Host away = replayOn("steve", "spawn player steve 0 0 2");
        ProjectionState awayState = ProjectionManager.getInstance().getState(away.entity("steve").method_5667());
        // Moving 0.2 on every tick is not staying still, so the touched mark is cleared and no
        // freeze follows.
        for (int i = 0; i < 20; i++) {
            away.run("move 0.2 0 0 steve");
            away.run("tick");
        }
        assertFalse(awayState.isTouched());
        assertFalse(awayState.isFrozen());
    }

    @Test
    void damageInterruptsTheComboButPlanningShrugsOffMobs() {
        // A mob hurts the planning player for 3, yet planning goes on and health stays 20, so mob
        // damage is shrugged off while planning.
        Host mob = host("spawn mob zombie 0 0 2", "spawn player steve 3 0 0", "key R", "tick 2", "hurt 3 zombie", "tick");
        assertEquals(Phase.PLANNING, state(mob).getPhase());
        assertEquals(20.0f, mob.player.getHealth());

        // Damage from another player ends the combo with no tick needed. The phase goes to IDLE
        // with a 60-tick cooldown, and the effects activation gave "steve" are removed.
        mob.run("hurt 3 steve");
        assertEquals(Phase.IDLE, state(mob).getPhase());
        assertEquals(60, state(mob).getCooldownTicks());
        assertTrue(living(mob, "steve").effects.isEmpty());
        mob.run("tick");
        assertTrue(mob.world.entities().stream().noneMatch(e -> e instanceof FreezeFrameEntity));

        // The same steps as the chain case above reach the combo window, where damage with no
        // attacker given also ends the combo.
        Host replay = host("key R", "tick 3", "key R", "tick 2", "hurt 2");
        assertEquals(Phase.IDLE, state(replay).getPhase());
        assertEquals(60, state(replay).getCooldownTicks());
    }

    @Test
    void energyRegeneratesInIdleAndCooldownCountsDown() {
        Host host = with(state -> {
            // In IDLE, 50 energy regains 4 over 10 ticks, 0.4 a tick, while the 10-tick cooldown
            // reaches 0.
            state.setCursedEnergy(50.0f);
            state.setCooldownTicks(10);
        }, "tick 10");
        assertEquals(54.0f, state(host).getCursedEnergy(), 0.001f);
        assertEquals(0, state(host).getCooldownTicks());
        // Regeneration stops at 100 instead of going past it.
        state(host).setCursedEnergy(99.9f);
        host.run("tick");
        assertEquals(100.0f, state(host).getCursedEnergy());

        Host planning = host("key R", "tick 2");
        // Energy stays at 92 over five planning ticks, so it does not regenerate while planning.
        planning.run("tick 5");
        assertEquals(92.0f, state(planning).getCursedEnergy(), 0.001f);
    }

    @Test
    void clientFollowsTheSyncedStateAndDisconnectDropsIt() {
        // The client's fields hold the last synced values: planning, stage 1, 3 ticks into the
        // phase, one frame, and 92 - 2 = 90 energy.
        Host host = host("spawn player steve 3 0 0", "key R", "tick 2", "send register_attack", "tick 3");
        assertEquals(Phase.PLANNING.ordinal(), IxneRelClient.phase);
        assertEquals(1, IxneRelClient.comboStage);
        assertEquals(3, IxneRelClient.phaseTicks);
        assertEquals(1, IxneRelClient.attackFrameCount);
        assertEquals(90.0f, IxneRelClient.cursedEnergy, 0.001f);
        UUID uuid = host.player.method_5667();
        // Disconnect returns the player's state to full energy and IDLE, clears the effects on
        // "steve" and leaves no freeze frame; the state is still found by UUID afterwards.
        host.run("disconnect");
        assertEquals(100.0f, ProjectionManager.getInstance().getState(uuid).getCursedEnergy());
        assertEquals(Phase.IDLE, ProjectionManager.getInstance().getState(uuid).getPhase());
        assertTrue(living(host, "steve").effects.isEmpty());
        assertTrue(host.world.entities().stream().noneMatch(e -> e instanceof FreezeFrameEntity));
    }

    @Test
    void freezeFramesAgeOutAndSurviveAReload() {
        Host host = host("key R", "tick 2");
        // Raising the stage during planning gives the next panel intensity 3. One tick later there
        // are two panels, one for each recorded point.
        state(host).setComboStage(3);
        host.run("tick");
        // Reload writes every entity to NBT and reads it back, so the panels gathered below are
        // the reloaded ones.
        host.run("reload");
        List<FreezeFrameEntity> panels = host.world.entities().stream()
            .filter(e -> e instanceof FreezeFrameEntity).map(e -> (FreezeFrameEntity) e).toList();
        assertEquals(2, panels.size());
        FreezeFrameEntity second = panels.get(1);
        assertEquals(host.player.method_5667(), second.getFrozenPlayerUuid());
        // Ages survive the reload: the newer panel is at 0 and the older at 1, and the state's
        // panel list holds the newer panel's UUID.
        assertEquals(0, second.getAge());
        assertEquals(300, second.getLifetime());
        assertEquals(3, second.getComboIntensity());
        assertEquals(1, panels.get(0).getAge());
        assertEquals(state(host).getRecordedPathPanels().get(1), second.method_5667());
        // Resetting the state leaves existing panels alone; they go on aging toward their 300-tick
        // lifetime.
        state(host).fullReset();
        // After 298 ticks the older panel is at 299 and stays. One tick later it reaches 300 and
        // is removed, while the newer one, at 299, remains.
        host.run("tick 298");
        assertFalse(panels.get(0).isRemoved());
        host.run("tick");
        assertTrue(panels.get(0).isRemoved());
        assertFalse(second.isRemoved());
    }
}
