package com.zalrotra.d3flipclockweather.skinning.themes;

/**
 * One widget skin read from a skin package: its index, folder (the background image name the
 * widget draws), preview drawable, six text colours and designer.
 */
final class SkinItem {

    final int id;
    /** Skins carry no layout of their own; 1 is the layout the widget uses by default. */
    final int layoutId = 1;
    final String packageName;
    final String title;
    final String skinName;
    final String preview;
    final int colorOne;
    final int colorTwo;
    final int colorThree;
    final int colorFour;
    final int colorFive;
    final int colorSix;
    final String designer;

    SkinItem(int id, String packageName, String title, String folder, String preview,
             int colorOne, int colorTwo, int colorThree, int colorFour, int colorFive, int colorSix,
             String designer) {
        this.id = id;
        this.packageName = packageName;
        this.title = title;
        this.skinName = folder;
        this.preview = preview;
        this.colorOne = colorOne;
        this.colorTwo = colorTwo;
        this.colorThree = colorThree;
        this.colorFour = colorFour;
        this.colorFive = colorFive;
        this.colorSix = colorSix;
        this.designer = designer;
    }
}
