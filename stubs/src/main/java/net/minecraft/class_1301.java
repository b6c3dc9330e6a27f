// Stand-in for Minecraft's EntityPredicates (intermediary class_1301); not the game's code.
package net.minecraft;

import java.util.function.Predicate;

public class class_1301 {
    public static final Predicate<class_1297> field_6156 = entity -> entity.method_5805() && !entity.method_7325();
}
