package me.toptas.fancyshowcase.listener;

/** Stand-in for FancyShowCaseView's dismiss callback (see FancyShowCaseView). */
public interface DismissListener {
    default void onDismiss(String id) {
    }

    default void onSkipped(String id) {
    }
}
