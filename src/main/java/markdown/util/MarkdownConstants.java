/*
 * Holds shared Markdown constants: characters rejected in file names, image extensions, a pattern
 * that finds local image links, and the formatting actions offered with their icons.
 */
package markdown.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import formatting.FormatIcons;
import items.FormatType;

public final class MarkdownConstants {
    // Characters not allowed in file names
    public static final String[] invalidFileChars = new String[]{
            "%","/","`","'","$","\\","\n","\r","\t","\0","\f","?","*","<",">","|","\"",":","#"};
    public static final String[] imageExtensions = new String[]{
            "jpg", "jpeg", "png", "tiff" , "gif", "bmp", "webp"};

    //Regex pattern for markdown image links to local files
    public static final Pattern imageLinkPattern = Pattern.compile("!\\[.*?\\]\\(((?!https://|http://|file://).*?\\.(jpg|jpeg|png|tiff|gif|bmp|webp))\\)",
            Pattern.MULTILINE);

    /**
     * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed.
     * The field itself is not final and can be reassigned.
     */
    public static List<FormatType> formatTypes = Arrays.asList(
            new FormatType("Bold", FormatIcons.bold),
            new FormatType("Italic", FormatIcons.italic),
            new FormatType("Underline", FormatIcons.underline),
            new FormatType("Strikethrough", FormatIcons.strikethrough),
            new FormatType("Subscript",FormatIcons.subscript),
            new FormatType("Superscript", FormatIcons.superscript),
            new FormatType("Newline", FormatIcons.newline),
            new FormatType("Image",FormatIcons.image),
            new FormatType("Table", FormatIcons.table),
            new FormatType("Link",FormatIcons.link)
    );
}
