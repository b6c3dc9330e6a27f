// Stand-in for Minecraft's BlockStateParticleEffect (intermediary class_2388); not the game's code.
package net.minecraft;

public record class_2388(class_2960 type, class_2680 state) implements class_2394 {
    @Override
    public class_2960 typeId() { return type; }
}
