/*
 * Maps each markdown toolbar action to its drawable resource id. The values are compile-time
 * resource ids, so a renamed drawable shows up as a build error here and not at run time.
 */
package formatting;

import org.eu.thedoc.shelper.zenleren.R;

/**
 * Icons of the editor's markdown toolbar (MarkdownConstants.formatTypes).
 */
public final class FormatIcons {
    public static final int bold = R.drawable.ic_format_bold;
    public static final int italic = R.drawable.ic_format_italic;
    public static final int underline = R.drawable.ic_format_underline;
    public static final int strikethrough = R.drawable.ic_format_strikethrough;
    public static final int subscript = R.drawable.ic_format_subscript;
    public static final int superscript = R.drawable.ic_format_superscript;
    public static final int newline = R.drawable.ic_format_newline;
    public static final int image = R.drawable.ic_format_image;
    public static final int table = R.drawable.ic_format_table;
    public static final int link = R.drawable.ic_format_link;
}
