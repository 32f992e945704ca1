/*
 * Keeps a TextView's async image drawables scheduled across layout changes. After text is set, a
 * layout listener is attached; before the next text is set, it is detached again. Each layout
 * change of a TextView calls AsyncDrawableScheduler.schedule for that view.
 */
package app.markdown;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.image.AsyncDrawableScheduler;

/**
 * Listens to layout changes of the text view
 */
public class TextViewLayoutPlugin extends AbstractMarkwonPlugin {

    // One instance, so that beforeSetText removes the listener that afterSetText added.
    private final View.OnLayoutChangeListener layoutListener = this::handleLayoutChange;

    private void handleLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v instanceof TextView) {
            // Runs on every layout change, including size changes, and schedules the drawables of
            // the text currently shown.
            AsyncDrawableScheduler.schedule((TextView) v);
        }
    }

    @Override
    public void afterSetText(@NonNull TextView textView) {

        textView.addOnLayoutChangeListener(layoutListener);
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {
        // Detaching first keeps the listener off while new text is applied, until afterSetText
        // attaches it again.
        textView.removeOnLayoutChangeListener(layoutListener);
    }
}
