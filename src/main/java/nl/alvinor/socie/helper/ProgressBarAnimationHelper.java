/*
 * An Animation that moves a progress bar from its progress at construction to a target value over
 * one second. Start it on a view so applyTransformation runs.
 */
package nl.alvinor.socie.helper;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/** Animates a progress bar from its current progress to the given percentage. */
public class ProgressBarAnimationHelper extends Animation {
    private final ProgressBar progressBar;
    private final int from, to;

    public ProgressBarAnimationHelper(ProgressBar progressBar, int percentage) {
        this.progressBar = progressBar;
        this.from = progressBar.getProgress();
        this.to = percentage;
        setDuration(1000);
    }

    /**
     * Linear blend truncated to int. For example, from 20 to 80 at interpolatedTime 0.5 gives 20 +
     * 60 * 0.5 = 50.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
