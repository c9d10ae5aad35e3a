package me.toptas.fancyshowcase;

/** Stand-in for FancyShowCaseView's focus shapes (see FancyShowCaseView). */
public enum FocusShape {
    CIRCLE, ROUNDED_RECTANGLE
}
