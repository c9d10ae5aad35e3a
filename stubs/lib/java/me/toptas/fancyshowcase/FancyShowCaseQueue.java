package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

import me.toptas.fancyshowcase.listener.OnCompleteListener;

/**
 * Stand-in for FancyShowCaseView's queue: shows the overlays one after another, each once the one
 * before is dismissed, and tells its complete listener after the last.
 */
public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> queue = new LinkedList<>();
    private OnCompleteListener completeListener;

    public FancyShowCaseQueue add(FancyShowCaseView showCaseView) {
        queue.add(showCaseView);
        return this;
    }

    public void setCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    public void show() {
        FancyShowCaseView next = queue.poll();
        if (next != null) {
            next.onHidden = this::show;
            next.show();
        } else if (completeListener != null) {
            completeListener.onComplete();
        }
    }
}
