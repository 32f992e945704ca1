/*
 * After each render, sets the TextView's typeface from the font file path in the style, when a
 * path is given.
 */
package app.markdown;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;

import org.eu.thedoc.markdown.models.MarkdownStyle;

/**
 * Adds support for text view Typeface
 */
public class TypefacePlugin extends AbstractMarkwonPlugin {

    private final MarkdownStyle theme;

    private TypefacePlugin(MarkdownStyle theme) {
        this.theme = theme;
    }

    public static TypefacePlugin create(MarkdownStyle theme) {
        return new TypefacePlugin(theme);
    }

    @Override
    public void afterSetText(@NonNull TextView textView) {
        super.afterSetText(textView);

        // A file that can't be loaded throws, and the exception is swallowed, so the view keeps
        // its current typeface. The font is read from the file again on every render.
        try {
            if (!theme.getViewFont().isEmpty()) {
                textView.setTypeface(Typeface.createFromFile(theme.getViewFont()));
            }
        } catch (Exception ignored) {
        }
    }
}
