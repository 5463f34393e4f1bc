/*
 * Defines the fixed set of color presets, each holding a lowercase label, two packed ARGB color
 * ints built with Color.rgb, and an integer kind that groups them. The constructor copies its four
 * arguments into public fields that callers read directly. Kind 0 covers thirteen plain colors and
 * kind 1 a single dotted red. Kinds 2 and 3 are two parallel sets of twelve colors that leave out
 * white.
 */
package us.melsavel.draw;

import android.graphics.Color;

/**
 * 色のデータ。
 */
enum ColorPreset {
    /**
     * Kind 0 presets put the color in solidColor and 0 in borderColor; as a packed color int, 0 is
     * fully transparent black.
     */
    RED ("red", Color.rgb(0xff, 0x34, 0x41), 0, 0),
    ORANGE ("orange", Color.rgb(0xff, 0xbb, 0x3c), 0, 0),
    YELLOW ("yellow", Color.rgb(0xff, 0xfa, 0x1b), 0, 0),
    LIGHT_GREEN ("lightgreen", Color.rgb(0x88, 0xe4, 0x3c), 0, 0),
    GREEN ("green", Color.rgb(0x05, 0xb0, 0x36), 0, 0),
    AQUA ("aqua", Color.rgb(0x2e, 0xd6, 0xff), 0, 0),
    BLUE ("blue", Color.rgb(0x31, 0x64, 0xff), 0, 0),
    PURPLE ("purple", Color.rgb(0xa3, 0x44, 0xb3), 0, 0),
    PINK ("pink", Color.rgb(0xff, 0x82, 0xbb), 0, 0),
    Spink ("spink", Color.rgb(0xff, 0x0, 0xd4), 0, 0),
    BROWN ("brown", Color.rgb(0x72, 0x34, 0x0), 0, 0),
    BLACK ("black", Color.rgb(0x0, 0x0, 0x0), 0, 0),
    WHITE ("white", Color.rgb(0xff, 0xff, 0xff), 0, 0),
    /**
     * Here and in every kind 2 preset the solid field is -1, which as a packed ARGB int is
     * 0xFFFFFFFF (opaque white), and the color itself goes into borderColor.
     */
    RED_D ("dot_red", -1, Color.rgb(0xff, 0x34, 0x41), 1),
    BLAR1_RED ("blar1_red", -1, Color.rgb(0xff, 0x34, 0x41), 2),
    BLAR1_ORANGE ("blar1_orange", -1, Color.rgb(0xff, 0xbb, 0x3c), 2),
    BLAR1_YELLOW ("blar1_yellow", -1, Color.rgb(0xff, 0xfa, 0x1b), 2),
    BLAR1_LIGHT_GREEN ("blar1_lightgreen", -1, Color.rgb(0x88, 0xe4, 0x3c), 2),
    BLAR1_GREEN ("blar1_green", -1, Color.rgb(0x05, 0xb0, 0x36), 2),
    BLAR1_AQUA ("blar1_aqua", -1, Color.rgb(0x2e, 0xd6, 0xff), 2),
    BLAR1_BLUE ("blar1_blue", -1, Color.rgb(0x31, 0x64, 0xff), 2),
    BLAR1_PURPLE ("blar1_purple", -1, Color.rgb(0xa3, 0x44, 0xb3), 2),
    BLAR1_PINK ("blar1_pink", -1, Color.rgb(0xff, 0x82, 0xbb), 2),
    BLAR1_SPINK ("blar1_spink", -1, Color.rgb(0xff, 0x0, 0xd4), 2),
    BLAR1_BROWN ("blar1_brown", -1, Color.rgb(0x72, 0x34, 0x0), 2),
    BLAR1_BLACK ("blar1_black", -1, Color.rgb(0x0, 0x0, 0x0), 2),
    /**
     * Kind 3 reverses the kind 2 layout: the color is the solid value and -1 (opaque white) is the
     * border.
     */
    BLAR2_RED ("blar2_red", Color.rgb(0xff, 0x34, 0x41), -1, 3),
    BLAR2_ORANGE ("blar2_orange", Color.rgb(0xff, 0xbb, 0x3c), -1, 3),
    BLAR2_YELLOW ("blar2_yellow", Color.rgb(0xff, 0xfa, 0x1b), -1, 3),
    BLAR2_LIGHT_GREEN ("blar2_lightgreen", Color.rgb(0x88, 0xe4, 0x3c), -1, 3),
    BLAR2_GREEN ("blar2_green", Color.rgb(0x05, 0xb0, 0x36), -1, 3),
    BLAR2_AQUA ("blar2_aqua", Color.rgb(0x2e, 0xd6, 0xff), -1, 3),
    BLAR2_BLUE ("blar2_blue", Color.rgb(0x31, 0x64, 0xff), -1, 3),
    BLAR2_PURPLE ("blar2_purple", Color.rgb(0xa3, 0x44, 0xb3), -1, 3),
    BLAR2_PINK ("blar2_pink", Color.rgb(0xff, 0x82, 0xbb), -1, 3),
    BLAR2_SPINK ("blar2_spink", Color.rgb(0xff, 0x0, 0xd4), -1, 3),
    BLAR2_BROWN ("blar2_brown", Color.rgb(0x72, 0x34, 0x0), -1, 3),
    BLAR2_BLACK ("blar2_black", Color.rgb(0x0, 0x0, 0x0), -1, 3);

    /** 色の名前。 */
    public String label;
    /** 外側の色。 */
    public int solidColor;
    /** ボーダーの色。 */
    public int borderColor;
    /** 種類。 */
    public int kind;
    
    /**
     * Enum constructors run once per constant when the class loads; the fields are public and not
     * final, so a caller that assigns one changes that preset for every later reader.
     */
    ColorPreset(String labelName, int aSolidColor, int aBorderColor, int aKind) {
        label = labelName;
        solidColor = aSolidColor;
        borderColor = aBorderColor;
        kind = aKind;
    }
}
