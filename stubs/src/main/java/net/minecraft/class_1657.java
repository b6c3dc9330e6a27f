// Stand-in for Minecraft's PlayerEntity (intermediary class_1657); not the game's code.
package net.minecraft;

import host.Host;

public abstract class class_1657 extends class_1309 {
    public static final class_1299<class_1657> TYPE =
        class_1299.class_1300.<class_1657>method_5903((type, world) -> null, class_1311.field_17715).method_17687(0.6f, 1.8f).build();

    protected class_1657(class_1937 world) {
        super(TYPE, world);
    }

    @Override
    protected double eyeHeight() { return 1.62; }

    /** Hits the target with the held item's attack damage. */
    public void method_7324(class_1297 target) {
        if (target instanceof class_1309 living) {
            // Deals bare-hand 1 plus the item's damage directly, unlike Minecraft, whose attack
            // also applies cooldown, critical hits and enchantments.
            living.method_5643(method_48923().method_48802(this), 1.0f + method_6047().attackDamage());
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return super.method_5643(source, amount);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        Host.event((overlay ? "action-bar: " : "chat: ") + message.getString());
    }
}
