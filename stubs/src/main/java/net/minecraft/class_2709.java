// Stand-in for Minecraft's PositionFlag (intermediary class_2709); not the game's code.
package net.minecraft;

public enum class_2709 { X, Y, Z, Y_ROT, X_ROT }
