/*
 * Draws the cursed-energy HUD each frame from static state read out of IxneRelClient. It shows a
 * left-side panel with a smoothed, gradient-filled energy bar, a status readout beside the panel,
 * a combo callout above it, and full-screen planning or replay overlays. render reads all the
 * state once and draws the screen overlays first, so the panel and text land on top of them.
 * displayRatio is the only value carried between frames. Colors are packed ARGB ints, and most
 * effects build a color by shifting a computed alpha into the top byte.
 */
package com.ixnerel.client.render;

import com.ixnerel.client.IxneRelClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

/**
 * HUD overlay that shows cursed energy, status, combo, and replay cinematic overlays.
 */
@Environment(EnvType.CLIENT)
public class CursedEnergyHud {

    private static final int PANEL_WIDTH = 58;
    private static final int PANEL_HEIGHT = 160;

    private static final int BAR_WIDTH = 18;
    private static final int BAR_HEIGHT = 124;

    private static final int BG_COLOR = 0x80000000;
    private static final int BORDER_COLOR = 0xFF2D1B69;

    private static final int ENERGY_COLOR = 0xFF7B2FBE;
    private static final int ENERGY_LOW = 0xFFBE2F2F;
    private static final int PLANNING_COLOR = 0xFF2090FF;
    private static final int REPLAY_COLOR = 0xFFFF6600;
    private static final int COMBO_WIN_COLOR = 0xFFFFDD00;
    private static final int FROZEN_COLOR = 0xFF4488FF;
    private static final int COOLDOWN_COLOR = 0xFF4A4A4A;

    private static final int TEXT_WHITE = 0xFFFFFFFF;

    private static final int PANEL_BG = 0xA0121220;
    private static final int PANEL_BORDER = 0xFF2B3147;
    private static final int PANEL_SHADOW = 0x50000000;

    /**
     * The bar fill as it is shown, eased toward the true ratio inside render. It persists across
     * frames, so it animates between them, and it starts full.
     */
    private static float displayRatio = 1.0f;

    /**
     * Indexed directly by combo stage. The callout draws only when combo > 0, and stages at or
     * above the array length use the last entry.
     */
    private static final int[] COMBO_COLORS = {
            0xFFAAAAAA,
            0xFF7B2FBE,
            0xFF4488FF,
            0xFF00C8FF,
            0xFFFF6600,
            0xFFFF0044,
            0xFFFFF07A
    };

    /**
     * Draws nothing when there is no player or when the client option flag field_1842 is set.
     */
    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();

        if (client.field_1724 == null) return;
        if (client.field_1690.field_1842) return;

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        float energy = IxneRelClient.cursedEnergy;
        float maxEnergy = IxneRelClient.maxCursedEnergy;
        int combo = IxneRelClient.comboStage;

        boolean planning = IxneRelClient.isPlanning();
        boolean replay = IxneRelClient.isReplay();
        boolean comboWindow = IxneRelClient.isComboWindow();
        boolean frozen = IxneRelClient.isFrozen;
        int cooldown = IxneRelClient.cooldownTicks;
        int attacks = IxneRelClient.attackFrameCount;
        int phaseTicks = IxneRelClient.phaseTicks;
        int maxTicks = IxneRelClient.maxPlanningTicks;
        int comboWinTicks = IxneRelClient.comboWindowTicks;

        int panelX = 10;
        // Centers the panel vertically: panelY = screenHeight/2 - 80.
        int panelY = screenHeight / 2 - (PANEL_HEIGHT / 2);

        int barX = panelX + 20;
        int barY = panelY + 24;

        int nowTick = client.field_1724.field_6012;
        // A brightness factor from 0.55 to 1.0 that cycles with the player's tick counter. It
        // scales the bar's gradient and its gloss.
        float pulse = 0.55f + 0.45f * (float) Math.abs(Math.sin(nowTick * 0.10f));

        if (planning) {
            renderPlanningOverlay(context, screenWidth, screenHeight, phaseTicks);
        }

        if (replay) {
            renderReplayOverlay(context, screenWidth, screenHeight, combo, phaseTicks);
            renderReplaySpeedLines(context, screenWidth, screenHeight, combo, phaseTicks);
            renderReplayFlash(context, screenWidth, screenHeight);
        }

        // Clamped so that over-full or negative energy still draws inside the bar.
        float ratio = class_3532.method_15363(energy / maxEnergy, 0.0f, 1.0f);

        // Smooth only the displayed value; the real ratio stays exact.
        displayRatio += (ratio - displayRatio) * 0.20f;
        // Each frame closes 20% of the remaining gap: going from 1.0 toward 0.5 gives 0.9, then
        // 0.82, and so on. The snap ends the endless tiny approach once the gap is under 0.002.
        if (Math.abs(displayRatio - ratio) < 0.002f) {
            displayRatio = ratio;
        }

        // For example, a displayRatio of 0.5 gives 62 filled pixels out of 124.
        int filledHeight = (int) (BAR_HEIGHT * displayRatio);

        // Panel with drop shadow.
        context.method_25294(panelX + 2, panelY + 2, panelX + PANEL_WIDTH + 2, panelY + PANEL_HEIGHT + 2, PANEL_SHADOW);
        context.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, PANEL_BG);
        context.method_25294(panelX - 1, panelY - 1, panelX + PANEL_WIDTH + 1, panelY, PANEL_BORDER);
        context.method_25294(panelX - 1, panelY + PANEL_HEIGHT, panelX + PANEL_WIDTH + 1, panelY + PANEL_HEIGHT + 1, PANEL_BORDER);
        context.method_25294(panelX - 1, panelY, panelX, panelY + PANEL_HEIGHT, PANEL_BORDER);
        context.method_25294(panelX + PANEL_WIDTH, panelY, panelX + PANEL_WIDTH + 1, panelY + PANEL_HEIGHT, PANEL_BORDER);

        // Energy bar frame.
        context.method_25294(barX - 2, barY - 2, barX + BAR_WIDTH + 2, barY + BAR_HEIGHT + 2, BORDER_COLOR);
        // Three nested rectangles: an outer border color, a 1-pixel translucent ring, then the
        // dark inner track.
        context.method_25294(barX - 1, barY - 1, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, BG_COLOR);
        context.method_25294(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, 0x900A0E1A);

        int barColor;
        // The first match wins, so frozen overrides every phase color. Low-energy red applies only
        // when no phase is active, and it tests the exact ratio, not the eased one.
        if (frozen) barColor = FROZEN_COLOR;
        else if (planning) barColor = PLANNING_COLOR;
        else if (replay) barColor = REPLAY_COLOR;
        else if (comboWindow) barColor = COMBO_WIN_COLOR;
        else if (ratio < 0.2f) barColor = ENERGY_LOW;
        else barColor = ENERGY_COLOR;

        if (filledHeight > 0) {
            renderEnergyFill(context, barX, barY, filledHeight, barColor, pulse);
        }

        // Energy level notches.
        for (int i = 8; i < BAR_HEIGHT; i += 8) {
            // Notches sit every 8 pixels up from the bar's bottom (8 to 120, 15 notches). Those at
            // or below the current fill are drawn brighter.
            int notchAlpha = (i <= filledHeight) ? 0x34 : 0x18;
            int notchColor = (notchAlpha << 24) | 0xFFFFFF;
            int yNotch = barY + BAR_HEIGHT - i;
            context.method_25294(barX + 2, yNotch, barX + BAR_WIDTH - 2, yNotch + 1, notchColor);
        }

        // Status aura around the bar.
        if (planning || replay || comboWindow) {
            // The alpha swings from 0 to 60 with wall-clock time. The aura is drawn after the
            // fill, so it tints over the bar.
            int glowAlpha = (int) (Math.abs(Math.sin(System.currentTimeMillis() * 0.005)) * 60);
            int glowColor = (glowAlpha << 24) | (barColor & 0x00FFFFFF);
            context.method_25294(barX - 3, barY - 3, barX + BAR_WIDTH + 3, barY + BAR_HEIGHT + 3, glowColor);
        }

        // Labels
        context.method_51433(client.field_1772, "Energy", panelX + 8, panelY + 7, TEXT_WHITE, true);
        // Uses the exact ratio, so the percentage can lead the eased bar while it animates.
        int energyPercent = class_3532.method_15340((int) (ratio * 100), 0, 100);
        String pctText = energyPercent + "%";
        int pctWidth = client.field_1772.method_1727(pctText);
        // Right-aligned inside the panel using the measured text width.
        context.method_51433(client.field_1772, pctText, panelX + PANEL_WIDTH - 8 - pctWidth, panelY + PANEL_HEIGHT - 14, 0xFFD8DCFF, true);

        // Right-side status.
        int textX = panelX + PANEL_WIDTH + 8;
        int statusY = panelY + 26;

        // Only the first matching state is shown. The planning attack counter is printed against a
        // fixed 6.
        if (planning) {
            String frameText = String.format("Frame %d/%d", phaseTicks, maxTicks);
            context.method_51433(client.field_1772, frameText, textX, statusY, PLANNING_COLOR, true);

            String attackText = String.format("Attacks: %d/6", attacks);
            context.method_51433(client.field_1772, attackText, textX, statusY + 12, COMBO_WIN_COLOR, true);
        } else if (replay) {
            context.method_51433(client.field_1772, "REPLAY", textX, statusY, REPLAY_COLOR, true);
            String velocityText = String.format("Velocity x%d", getReplayVelocityDisplay(combo));
            context.method_51433(client.field_1772, velocityText, textX, statusY + 12, 0xFFFF9A4D, true);
        } else if (comboWindow) {
            // Ticks are divided by 20 to give seconds, so 30 ticks reads "COMBO! 1.5s".
            String cwText = String.format("COMBO! %.1fs", comboWinTicks / 20.0f);
            context.method_51433(client.field_1772, cwText, textX, statusY, COMBO_WIN_COLOR, true);
        } else if (frozen) {
            context.method_51433(client.field_1772, "FROZEN", textX, statusY, FROZEN_COLOR, true);
        } else if (cooldown > 0) {
            String cdText = String.format("CD: %.1fs", cooldown / 20.0f);
            context.method_51433(client.field_1772, cdText, textX, statusY, COOLDOWN_COLOR, true);
        }

        // Top combo callout with VFX badge.
        if (combo > 0) {
            // Stages past the array end reuse index 6.
            int comboColor = combo < COMBO_COLORS.length ? COMBO_COLORS[combo] : COMBO_COLORS[6];
            String comboText = "COMBO x" + combo;
            int comboWidth = client.field_1772.method_1727(comboText);
            int comboX = screenWidth / 2 - (comboWidth / 2);
            int comboY = panelY - 16;

            context.method_51433(client.field_1772, comboText, comboX, comboY, comboColor, true);

            int comboPulse = (int) (Math.abs(Math.sin(System.currentTimeMillis() * 0.01)) * 70);
            int aura = (comboPulse << 24) | (comboColor & 0x00FFFFFF);
            context.method_25294(comboX - 14, comboY - 4, comboX + comboWidth + 14, comboY + 13, aura);
            // The text is drawn a second time so it sits above the aura rectangle just filled over
            // the first draw.
            context.method_51433(client.field_1772, comboText, comboX, comboY, comboColor, true);

            // Only during replay: stage 5 shows "DOMAIN BREAK", and stage 6 or higher shows
            // "TRANSCEND BREAK" on a gold background instead of orange.
            if (combo >= 5 && replay) {
                String finisher = combo >= 6 ? "TRANSCEND BREAK" : "DOMAIN BREAK";
                int fw = client.field_1772.method_1727(finisher);
                int fx = screenWidth / 2 - (fw / 2);
                int fy = comboY - 12;
                int fPulse = (int) (Math.abs(Math.sin(System.currentTimeMillis() * 0.015)) * 95);
                int fBg = combo >= 6 ? (fPulse << 24) | 0x00F2C300 : (fPulse << 24) | 0x00FF3C00;
                context.method_25294(fx - 10, fy - 3, fx + fw + 10, fy + 10, fBg);
                context.method_51433(client.field_1772, finisher, fx, fy,
                        combo >= 6 ? 0xFFFFFFD6 : 0xFFFFF2D0, true);
            }
        }
    }

    /**
     * Fills the bar from the bottom up in 2-pixel slices, blending from baseColor at the bottom to
     * endColor at the top. endColor moves baseColor up to 28% toward white, scaled by pulse. A
     * gloss line is then drawn across the top of the fill.
     */
    private static void renderEnergyFill(class_332 context, int barX, int barY, int filledHeight, int baseColor, float pulse) {
        int endColor = blendColor(baseColor, 0xFFFFFFFF, 0.28f * pulse);

        int fillTop = barY + BAR_HEIGHT - filledHeight;
        int fillBottom = barY + BAR_HEIGHT;

        for (int y = 0; y < filledHeight; y += 2) {
            // The height check avoids dividing by zero at a fill of 1. For example, with a fill of
            // 62, slice y=60 gets t = 60/61, about 0.98.
            float t = filledHeight <= 1 ? 0f : (float) y / (filledHeight - 1);
            int segColor = blendColor(baseColor, endColor, t);
            int y0 = fillBottom - y - 2;
            int y1 = fillBottom - y;
            // Clamping to fillTop stops the last slice rising above the fill when the height is
            // odd. With a fill of 5, slice y=4 would start one pixel too high.
            context.method_25294(barX + 1, Math.max(fillTop, y0), barX + BAR_WIDTH - 1, Math.max(fillTop, y1), segColor);
        }

        // A 2-pixel highlight at the top of the fill, with alpha 80*pulse clamped to the range
        // 22–90.
        int glossAlpha = class_3532.method_15340((int) (80 * pulse), 22, 90);
        int gloss = (glossAlpha << 24) | 0xFFFFFF;
        context.method_25294(barX + 1, fillTop, barX + BAR_WIDTH - 1, Math.min(fillBottom, fillTop + 2), gloss);
    }

    /**
     * Linear interpolation of each ARGB channel, alpha included, with t clamped to 0–1 and the
     * results truncated. For example, 0xFF000000 to 0xFFFFFFFF at t=0.5 gives 0xFF7F7F7F.
     */
    private static int blendColor(int from, int to, float t) {
        t = class_3532.method_15363(t, 0f, 1f);

        // The unsigned shift keeps alpha values of 0x80 and above from sign-extending.
        int aA = (from >>> 24) & 0xFF;
        int aR = (from >>> 16) & 0xFF;
        int aG = (from >>> 8) & 0xFF;
        int aB = from & 0xFF;

        int bA = (to >>> 24) & 0xFF;
        int bR = (to >>> 16) & 0xFF;
        int bG = (to >>> 8) & 0xFF;
        int bB = to & 0xFF;

        int oA = (int) (aA + (bA - aA) * t);
        int oR = (int) (aR + (bR - aR) * t);
        int oG = (int) (aG + (bG - aG) * t);
        int oB = (int) (aB + (bB - aB) * t);

        return (oA << 24) | (oR << 16) | (oG << 8) | oB;
    }

    /**
     * Top and bottom letterbox bars that grow 2 pixels per combo stage, so stage 3 gives 18
     * pixels. Also draws pulsing orange corner squares and a horizontal line across the middle.
     */
    private static void renderReplayOverlay(class_332 context, int w, int h, int combo, int ticks) {
        int barHeight = 12 + combo * 2;
        int barAlpha = 0x6E;
        int barColor = barAlpha << 24;

        context.method_25294(0, 0, w, barHeight, barColor);
        context.method_25294(0, h - barHeight, w, h, barColor);

        // Corner alpha pulses between 35 and 70 with the phase ticks.
        int pulse = (int) (35 + Math.abs(Math.sin(ticks * 0.35)) * 35);
        int accentColor = (pulse << 24) | 0x00FF6A00;
        int side = 24;
        context.method_25294(0, 0, side, side, accentColor);
        context.method_25294(w - side, 0, w, side, accentColor);
        context.method_25294(0, h - side, side, h, accentColor);
        context.method_25294(w - side, h - side, w, h, accentColor);

        // The line gets stronger with combo: stage 6 gives 0x28 + 72 = 112.
        int lineAlpha = 0x28 + combo * 12;
        int lineColor = (lineAlpha << 24) | 0x00FF8A3C;
        int cy = h / 2;
        context.method_25294(0, cy - 1, w, cy + 1, lineColor);
    }

    /**
     * Draws 12 + 3*combo spokes, running from 35% to 100% of half the smaller screen side. They
     * rotate 0.12 radians per phase tick, and their alpha rises 7 per combo stage.
     */
    private static void renderReplaySpeedLines(class_332 context, int w, int h, int combo, int ticks) {
        int centerX = w / 2;
        int centerY = h / 2;
        int spokes = 12 + combo * 3;
        int radius = Math.min(w, h) / 2;

        for (int i = 0; i < spokes; i++) {
            double angle = (Math.PI * 2.0 * i / spokes) + ticks * 0.12;
            int alpha = 18 + combo * 7;
            int color = (alpha << 24) | 0x00FFD07A;

            int x1 = centerX + (int) (Math.cos(angle) * (radius * 0.35));
            int y1 = centerY + (int) (Math.sin(angle) * (radius * 0.35));
            int x2 = centerX + (int) (Math.cos(angle) * radius);
            int y2 = centerY + (int) (Math.sin(angle) * radius);

            // DrawContext only supports axis-aligned fills.
            // For speed-line VFX we approximate with compact boxes between endpoints.
            int minX = Math.min(x1, x2);
            int maxX = Math.max(x1, x2);
            int minY = Math.min(y1, y2);
            int maxY = Math.max(y1, y2);
            // Widens each box to at least 2 pixels, so near-vertical or near-horizontal spokes
            // still draw instead of collapsing to zero width.
            if (maxX - minX < 2) maxX = minX + 2;
            if (maxY - minY < 2) maxY = minY + 2;

            context.method_25294(minX, minY, maxX, maxY, color);
        }
    }

    private static void renderReplayFlash(class_332 context, int w, int h) {
        float flash = IxneRelClient.replayFlash;
        // Skips the full-screen fill once the flash has faded to near nothing.
        if (flash <= 0.001f) return;

        // Alpha is flash*170, capped at 170, so the white flash never fully hides the scene.
        int alpha = class_3532.method_15340((int) (flash * 170), 0, 170);
        int color = (alpha << 24) | 0x00FFFFFF;
        context.method_25294(0, 0, w, h, color);
    }

    /**
     * Frames the screen with 15-pixel blue edges whose alpha pulses from 25 to 45 with the phase
     * ticks. The 30-pixel corners are drawn 15 alpha stronger on top of the edges.
     */
    private static void renderPlanningOverlay(class_332 context, int w, int h, int ticks) {
        int pulseAlpha = (int) (25 + Math.abs(Math.sin(ticks * 0.15)) * 20);
        int overlayColor = (pulseAlpha << 24) | 0x001040A0;

        int edgeWidth = 15;
        context.method_25294(0, 0, w, edgeWidth, overlayColor);
        context.method_25294(0, h - edgeWidth, w, h, overlayColor);
        context.method_25294(0, 0, edgeWidth, h, overlayColor);
        context.method_25294(w - edgeWidth, 0, w, h, overlayColor);

        int cornerSize = 30;
        int cornerAlpha = pulseAlpha + 15;
        int cornerColor = (cornerAlpha << 24) | 0x000830A0;
        context.method_25294(0, 0, cornerSize, cornerSize, cornerColor);
        context.method_25294(w - cornerSize, 0, w, cornerSize, cornerColor);
        context.method_25294(0, h - cornerSize, cornerSize, h, cornerColor);
        context.method_25294(w - cornerSize, h - cornerSize, w, h, cornerColor);
    }

    /**
     * Maps combo stages 1–6 to the multiplier shown during replay; any other stage, including 0,
     * shows x1.
     */
    private static int getReplayVelocityDisplay(int combo) {
        return switch (combo) {
            case 1 -> 6;
            case 2 -> 10;
            case 3 -> 14;
            case 4 -> 20;
            case 5 -> 30;
            case 6 -> 46;
            default -> 1;
        };
    }
}
