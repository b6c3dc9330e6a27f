// Stand-in for Minecraft's StatusEffectInstance (intermediary class_1293); not the game's code.
package net.minecraft;

public class class_1293 {
    private final class_1291 effect;
    private int duration;
    private final int amplifier;

    /**
     * ambient, particles and icon are dropped, though Minecraft's StatusEffectInstance keeps them.
     */
    public class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1291 getEffect() { return effect; }
    public int getAmplifier() { return amplifier; }
    int tickDown() { return --duration; }
}
