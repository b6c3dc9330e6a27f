// Stand-in for Minecraft's KeyBinding (intermediary class_304); not the game's code.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int code;
    private final String category;
    private int timesPressed;

    /**
     * Ignores the key type, unlike Minecraft, which builds its bound key from type and code.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    public String getTranslationKey() { return translationKey; }
    public int getCode() { return code; }
    public String getCategory() { return category; }
    public void press() { timesPressed++; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
