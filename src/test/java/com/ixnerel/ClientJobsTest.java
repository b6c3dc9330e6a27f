/*
 * Client-side tests that drive a Host with typed commands and check what the player would see: key
 * bindings, HUD text and pixels, field of view, target lock, particles and freeze-frame quads.
 * Each test builds fresh hosts with the host, with and state helpers from ServerJobsTest, steps
 * time with "tick N", then reads host.hud.texts, host.fov, host.log or host.frame. One test writes
 * IxneRelClient's static fields directly, and those outlive the host, so it puts them back before
 * returning.
 */
package com.ixnerel;

import static com.ixnerel.ServerJobsTest.host;
import static com.ixnerel.ServerJobsTest.state;
import static com.ixnerel.ServerJobsTest.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnerel.ability.ProjectionState.Phase;
import com.ixnerel.client.IxneRelClient;
import com.ixnerel.entity.FreezeFrameEntity;
import com.ixnerel.entity.ModEntities;
import host.Host;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import org.junit.jupiter.api.Test;

class ClientJobsTest {
    @Test
    void keysAreNamedFromTheLangFileAndRActivates() {
        // Host.run matches "key X" by comparing each binding's code with the typed character, so
        // these two codes, in this order, are the bindings that "key R" and "key Z" press.
        List<class_304> keys = KeyBindingHelper.BINDINGS;
        assertEquals(List.of(82, 90), keys.stream().map(class_304::getCode).toList());
        assertEquals("Projection Sorcery", Host.translate(keys.get(0).getTranslationKey()));
        assertEquals("Target Lock", Host.translate(keys.get(1).getTranslationKey()));
        assertEquals("IxneRel", Host.translate(keys.get(1).getCategory()));
        Host host = host("key R", "tick 2");
        assertEquals(Phase.PLANNING, state(host).getPhase());
    }

    @Test
    void hudShowsTheEnergyPanelAndOneStatusAtATime() throws Exception {
        Host host = host("tick");
        // With no ability running, the HUD holds only the energy panel, at full energy.
        assertEquals(List.of("Energy", "100%"), host.hud.texts);
        host.run("key R");
        host.run("tick 3");
        host.run("send register_attack");
        host.run("tick 2");
        // Energy reads 90%: activation spent 8 and the one registered attack 2. The counter shows
        // attacks against the six-frame limit, and the combo is at stage 1.
        assertTrue(host.hud.texts.containsAll(List.of("90%", "Frame 3/48", "Attacks: 1/6", "COMBO x1")), host.hud.texts::toString);
        File image = File.createTempFile("hud", ".png");
        host.run("hud " + image);
        BufferedImage hud = ImageIO.read(image);
        // getRGB packs ARGB into an int: bits 24 to 31 are alpha, 16 to 23 red and 0 to 7 blue.
        // This asks for an opaque, fully blue pixel on the bar with little red.
        int bar = hud.getRGB(35, 180);
        assertTrue((bar >>> 24) == 0xFF && (bar >> 16 & 0xFF) < 0x80 && (bar & 0xFF) == 0xFF, Integer.toHexString(bar));
        // The panel behind the text must be mostly opaque (alpha at least 0xA0) and low in red.
        int panel = hud.getRGB(58, 120);
        assertTrue((panel >>> 24) >= 0xA0 && (panel >> 16 & 0xFF) < 0x30, Integer.toHexString(panel));
        host.run("tick 20");
        // Twenty more ticks stay inside the 48-tick stage-1 plan, so this press ends planning
        // early and the status switches to the replay one.
        host.run("key R");
        host.run("tick 3");
        assertTrue(host.hud.texts.containsAll(List.of("REPLAY", "Velocity x6")), host.hud.texts::toString);
        host.run("tick 2");
        // Replay is over and the combo window counts down; its 20 ticks show as 1.0s at 20 ticks a
        // second.
        assertTrue(host.hud.texts.contains("COMBO! 1.0s"), host.hud.texts::toString);
        host.run("tick 21");
        // Once the window has run out, only energy and the 60-tick cooldown remain, shown as 3.0s.
        assertEquals(List.of("Energy", "90%", "CD: 3.0s"), host.hud.texts);
        // The frozen flag is set straight on the server state; the HUD sees it a couple of ticks
        // later through the synced state.
        state(host).setFrozen(true);
        host.run("tick 2");
        assertTrue(host.hud.texts.contains("FROZEN"), host.hud.texts::toString);
        // F1 flips the client option that empties the HUD text; the second press below flips it
        // back.
        host.run("key F1");
        host.run("tick");
        assertTrue(host.hud.texts.isEmpty());
        host.run("key F1");
    }

    @Test
    void replayCalloutNamesTheFinisherFromStageFive() {
        Host host = host("tick 2");
        // Setting the client's synced fields directly picks a phase and stage without playing a
        // combo. The phase is reset at the end because static fields outlive this host.
        IxneRelClient.phase = Phase.REPLAY.ordinal();
        for (int stage = 4; stage <= 6; stage++) {
            IxneRelClient.comboStage = stage;
            host.run("tick");
            // Only stage 5 shows DOMAIN BREAK and only stage 6 shows TRANSCEND BREAK; stage 4
            // shows neither.
            assertEquals(stage == 5, host.hud.texts.contains("DOMAIN BREAK"));
            assertEquals(stage == 6, host.hud.texts.contains("TRANSCEND BREAK"));
        }
        IxneRelClient.phase = Phase.IDLE.ordinal();
    }

    @Test
    void fovEasesUpByTheStageBoostWithinItsClamp() {
        Host host = host("tick 30");
        assertEquals(70.0, host.fov, 1e-6);
        host.run("key R");
        host.run("tick 30");
        // Stage 1 adds 10 once the 30 ticks have let the change ease in.
        assertEquals(80.0, host.fov, 1e-6);
        host.client.field_1690.fov = 145;
        host.run("tick");
        // 145 + 10 = 155 is held to the upper clamp of 150.
        assertEquals(150.0, host.fov, 1e-6);
        host.run("key R");
        host.run("tick 2");
        assertNotEquals(80.0, host.fov);

        // Setting stage 2 and then activating plans stage 3, whose boost gives 70 + 18 = 88.
        Host third = with(state -> state.setComboStage(2), "key R", "tick 30");
        assertEquals(88.0, third.fov, 1e-6);
        third.client.field_1690.fov = 10;
        // 10 + 18 = 28 is raised to the lower clamp of 30.
        third.run("tick");
        assertEquals(30.0, third.fov, 1e-6);
    }

    @Test
    void lockPrefersTheCrosshairThenFindsWithinSixteenAndHoldsOutToForty() {
        // The player stands at the origin looking along +z. The look ray meets "side" 2.5 ahead
        // inside the 3-block crosshair reach, while the box of "ahead" at 3.5 starts beyond that
        // reach, so the crosshair pick decides the lock.
        Host host = host("spawn mob side 0.25 0 2.5", "spawn mob ahead 0 0.45 3.5", "key Z", "tick 20");
        assertTrue(host.log.contains("action-bar: Locked on target"));
        // Turning onto "side" gives atan(0.25 / 2.5) ≈ 5.7 degrees, negative because the target is
        // on +x.
        assertEquals(-5.7, host.player.method_36454(), 0.1);
        host.run("key Z");
        host.run("tick");
        assertTrue(host.log.contains("action-bar: Lock released"));
        host.run("look 0 0");
        host.run("move 0 0 5 side");
        host.run("key Z");
        host.run("tick 20");
        // With "side" pushed to z = 7.5, nothing is under the crosshair, so the lock falls back to
        // the nearest mob within 16. That is "ahead", straight in front, which leaves the yaw at
        // 0.
        assertEquals(0.0, host.player.method_36454(), 0.1);
        // Removing the locked entity loses the lock on the next tick.
        host.entity("ahead").method_31472();
        host.run("tick");
        assertTrue(host.log.contains("action-bar: Lock lost"));

        // At (3, 0, 25) the zombie is about 25.2 away, beyond the 16-block search.
        Host far = host("spawn mob zombie 3 0 25", "key Z", "tick");
        assertTrue(far.log.contains("action-bar: No target to lock"));
        // At z = 10 it is about 10.4 away and can be locked.
        far.run("move 0 0 -15 zombie");
        far.run("key Z");
        far.run("tick");
        assertTrue(far.log.contains("action-bar: Locked on target"));
        // At z = 30, about 30.1 away, the lock holds because it is within 40.
        far.run("move 0 0 20 zombie");
        far.run("tick 3");
        assertFalse(far.log.contains("action-bar: Lock lost"));
        // At z = 45 it is past 40 and the lock is lost.
        far.run("move 0 0 15 zombie");
        far.run("tick 2");
        assertTrue(far.log.contains("action-bar: Lock lost"));
    }

    @Test
    void replayLeavesAuraParticlesAndLateStagesSparkInPlanning() {
        Host host = host("key R", "tick 20", "key R");
        host.log.clear();
        host.run("tick 3");
        // Host merges particle counts per side and type and logs them once per tick or command as
        // "<side> <type> xN".
        assertTrue(host.log.stream().anyMatch(line -> line.contains("client minecraft:field_11249 x11")), host.log::toString);
        assertTrue(host.log.stream().anyMatch(line -> line.contains("client minecraft:field_11207")));

        // Stage 4 plus activation plans stage 5, which sparks within eight planning ticks; stage 4
        // below does not.
        Host late = with(state -> state.setComboStage(4), "key R", "tick 8");
        assertTrue(late.log.stream().anyMatch(line -> line.contains("client minecraft:field_11215")));
        Host early = with(state -> state.setComboStage(3), "tick 2");
        early.log.clear();
        early.run("key R");
        early.run("tick 8");
        assertFalse(early.log.stream().anyMatch(line -> line.contains("client minecraft:field_11215")));
    }

    @Test
    void freezeFramesAreGlassQuadsThatFadeAtTheEndOfTheirLife() {
        Host host = host();
        FreezeFrameEntity frame = new FreezeFrameEntity(ModEntities.FREEZE_FRAME, host.world);
        frame.method_5814(0, 0, 3);
        frame.setLifetime(40);
        frame.setComboIntensity(2);
        host.world.method_8649(frame);
        host.run("tick 13");
        // The one frame draws seven quads.
        assertEquals(7, host.frame.quads());
        assertEquals(List.of(150, 150, 97, 224), alphas(host));
        // Raising the intensity from 2 to 8 brightens every checked quad within one tick.
        frame.setComboIntensity(8);
        host.run("tick");
        assertEquals(List.of(230, 230, 149, 240), alphas(host));
        // At 33 ticks of the 40-tick life the quads are fading; for example, the front drops from
        // 230 to 119.
        host.run("tick 19");
        assertEquals(List.of(119, 119, 77, 147), alphas(host));
        // At 40 ticks the frame is no longer drawn.
        host.run("tick 7");
        assertEquals(0, host.frame.quads());
    }

    /** The alpha of the front, back, glow and first border quad. */
    static List<Integer> alphas(Host host) {
        // Indices 0, 4, 8 and 12 step four vertices at a time, which the javadoc takes as the
        // first vertex of each of the first four quads.
        return List.of(0, 4, 8, 12).stream().map(i -> host.frame.vertices.get(i).alpha()).toList();
    }
}
