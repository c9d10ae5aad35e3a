package me.toptas.fancyshowcase.listener;

/** Stand-in for FancyShowCaseView's queue callback (see FancyShowCaseView): every overlay of the queue was dismissed. */
public interface OnCompleteListener {
    void onComplete();
}
