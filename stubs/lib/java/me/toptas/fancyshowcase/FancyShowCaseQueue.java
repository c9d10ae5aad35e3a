package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

/** Stand-in for FancyShowCaseView's queue: keeps the overlays in the order they are to be shown. */
public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> queue = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView showCaseView) {
        queue.add(showCaseView);
        return this;
    }
}
