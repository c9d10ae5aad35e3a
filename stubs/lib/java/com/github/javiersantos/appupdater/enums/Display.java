package com.github.javiersantos.appupdater.enums;

/** Stand-in for AppUpdater's display modes (see appupdater.AppUpdater). */
public enum Display {
    /**
     * Only DIALOG here; the library also offers SNACKBAR and NOTIFICATION.
     */
    DIALOG
}
