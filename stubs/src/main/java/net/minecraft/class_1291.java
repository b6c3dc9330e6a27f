// Stand-in for Minecraft's StatusEffect (intermediary class_1291); not the game's code.
package net.minecraft;

public record class_1291(String name) { }
