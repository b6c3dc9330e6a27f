// Stand-in for Minecraft's TrackedDataHandlerRegistry (intermediary class_2943); not the game's code.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public class class_2943 {
    public static final class_2941<Optional<UUID>> field_13313 = new class_2941<>() { };
    public static final class_2941<Integer> field_13327 = new class_2941<>() { };
}
