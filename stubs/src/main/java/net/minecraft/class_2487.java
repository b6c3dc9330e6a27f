// Stand-in for Minecraft's NbtCompound (intermediary class_2487); not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 {
    private final Map<String, Object> values = new HashMap<>();

    public void method_25927(String key, UUID value) { values.put(key, value); }
    public UUID method_25926(String key) { return (UUID) values.get(key); }
    public boolean method_25928(String key) { return values.get(key) instanceof UUID; }
    public void method_10569(String key, int value) { values.put(key, value); }
    /**
     * A stored double gives 0 here, unlike Minecraft, which converts any stored number to int.
     */
    public int method_10550(String key) { return values.get(key) instanceof Integer i ? i : 0; }
    public void putDouble(String key, double value) { values.put(key, value); }
    public double getDouble(String key) { return values.get(key) instanceof Double d ? d : 0.0; }
}
