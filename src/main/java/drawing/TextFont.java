/*
 * Pairs an Android Typeface with a style and size. Every constructor path goes through applyStyle,
 * so the stored typeface already carries the requested bold and italic bits.
 */
package drawing;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

import java.util.Locale;

public class TextFont {

    private final Typeface typeface;
    private int style; // Font style (Normal, Bold, Italic, BoldItalic)

    private float size; // Font size

    // Applies the provided style to the given typeface, if necessary
    @NonNull private static Typeface applyStyle(@NonNull Typeface typeface, int style) {
        // Compute style of the given typeface
        final int typefaceStyle = (typeface.isBold() ? Typeface.BOLD : Typeface.NORMAL) |
                (typeface.isItalic() ? Typeface.ITALIC : Typeface.NORMAL);

        // Creates a derived typeface only when the style differs. For style 3 on a plain face, the
        // computed style is 0, so Typeface.create is called with BOLD|ITALIC; a matching face is
        // returned as is.
        return typefaceStyle != style
                ? Typeface.create(typeface,
                ((style & Typeface.BOLD  ) != Typeface.NORMAL ? Typeface.BOLD   : Typeface.NORMAL) |
                        ((style & Typeface.ITALIC) != Typeface.NORMAL ? Typeface.ITALIC : Typeface.NORMAL))
                : typeface;
    }

    private TextFont(@NonNull Typeface typeface, int style, float size) {
        this.typeface = applyStyle(typeface, style); // Fix styles
        this.style = style;
        this.size = size;
    }

    @NonNull public static TextFont ofTypeface(@NonNull Typeface typeface, float size) {
        return new TextFont(typeface, Typeface.NORMAL, size);
    }

    @NonNull private static Typeface createTypeface(@NonNull String name, int style) {
        // The family name is lowercased in the US locale, so "Serif" looks up "serif".
        final Typeface typeface = Typeface.create(name.toLowerCase(Locale.US), toTypefaceStyle(style));
        // Falls back to Typeface.DEFAULT if create returns null.
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    // Determines a typeface style from a font style
    private static int toTypefaceStyle(int style) {
        // Keeps only the bold and italic bits: an input of 7 becomes 3, and 0 stays 0.
        return style == Typeface.NORMAL
                ? Typeface.NORMAL
                : ((style & Typeface.BOLD  ) != Typeface.NORMAL ? Typeface.BOLD   : Typeface.NORMAL)
                | ((style & Typeface.ITALIC) != Typeface.NORMAL ? Typeface.ITALIC : Typeface.NORMAL);
    }

    public TextFont(String name, int style, int size) {
        // The int size is widened to float for storage.
        this(createTypeface(name, style), style, size);
    }

    public TextFont withStyle(int style) {
        // Reuses the already styled typeface; applyStyle then changes it again only if the new
        // style differs from it.
        return new TextFont(typeface, style, size);
    }

    public float getSize() {
        return size;
    }

    public Typeface getTypeface() {
        return typeface;
    }

}
