package app.markdown;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Listens to layout changes of the text view
 */
public class TextViewLayoutPlugin extends h6.a_2 {

    /**
     * Views that are not a TextView are ignored.
     */
    private void handleLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v instanceof TextView) {
            w6.d_2.b((TextView) v);
        }
    }

    @Override
    public void j(@NonNull TextView textView) {

        // Each call adds a new listener instance, so calling this twice on one view registers it
        // twice.
        textView.addOnLayoutChangeListener(this::handleLayoutChange);
    }

    @Override
    public void k(@NonNull TextView textView, @NonNull Spanned markdown) {
        textView.removeOnLayoutChangeListener(this::handleLayoutChange);
    }
}
