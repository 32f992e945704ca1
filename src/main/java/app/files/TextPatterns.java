/*
 * Holds compiled regexes for finding markdown constructs in text. Each constant keeps its regex
 * text and the Pattern compiled from it once, when the enum loads, so every matcher reuses the
 * same Pattern.
 */
package app.files;

import java.util.regex.Pattern;

/**
 * The markdown syntax that the renderer's plugins find in the text. Flags are written inline, so
 * regex and pattern match alike.
 */
public final class TextPatterns {

    private TextPatterns() {
    }

    public enum MarkdownPattern {
        // [text](destination): group 1 the text, group 2 the destination
        LINK("\\[([^\\]\\n]*)\\]\\(([^)\\n]*)\\)"),
        // [[name]]
        MARKDOWN_LINK("\\[\\[([^\\[\\]\\n]+)\\]\\]"),
        // [[link|text]]: group 1 the link, group 2 the text
        WIKI_LINK("\\[\\[([^\\[\\]|\\n]+)\\|([^\\[\\]\\n]+)\\]\\]"),
        /**
         * ==text== within one line. Group 1 is the text, which may not contain '='.
         */
        HIGHLIGHT("==([^=\\n]+)=="),
        // >!text!<: group 1 the text
        SPOILER(">!(.+?)!<"),
        /**
         * ~text~ with no whitespace or tilde inside. Group 1 is the text.
         */
        SUBSCRIPT("~([^~\\s]+)~"),
        /**
         * ^text^ with no whitespace or caret inside. Group 1 is the text.
         */
        SUPERSCRIPT("\\^([^\\^\\s]+)\\^"),
        // [^id] where it is referred to: group 1 the id
        FOOTNOTE("\\[\\^([^\\]\\s]+)\\](?!:)"),
        // [^id]: at the start of the line that holds the note: group 1 the id
        FOOTNOTE_BACKLINK("(?m)^\\[\\^([^\\]\\s]+)\\]:"),
        // [^id]: anywhere else
        FOOTNOTE_BACKLINK_ALT("\\[\\^([^\\]\\s]+)\\]:"),
        /**
         * The lazy match ends each comment at the first "-->", and [\s\S] lets it span lines.
         */
        COMMENTS("<!--[\\s\\S]*?-->"),
        COMMENTS_OBSIDIAN("%%[\\s\\S]*?%%"),
        // group 1 the indent, group 2 the # run, group 3 the heading text
        HEADING("(?m)^( {0,3})(#{1,6})[ \\t]+(.+?)[ \\t]*$"),
        // [TOC] (group 4), or [TOC min-max bullet] (groups 1, 2 and 3), on a line of its own
        TABLEOfCONTENTS("(?m)^\\[(?:TOC[ \\t]+(\\d)[ \\t]*-[ \\t]*(\\d)[ \\t]+(\\w+)|(TOC))\\][ \\t]*$"),
        /**
         * $formula$ within one line, with no '$' inside.
         */
        LATEX("\\$[^$\\n]+\\$"),
        CODE("`[^`\\n]+`"),
        /**
         * The lazy match closes the block at the next ``` fence, even across lines.
         */
        CODE_MULTILINE("```[\\s\\S]*?```"),
        /**
         * The lookbehind needs the start of input or whitespace before '#', so no tag is found in
         * "a#b". Letters, digits, '_', '/' and '-' may follow.
         */
        TAGS_EXTENDED("(?<=^|\\s)#[\\p{L}\\p{N}_/-]+"),
        // #[tag with spaces]
        TAGS_EXTENDED_WITH_SPACE("(?<=^|\\s)#\\[[^\\]\\n]+\\]"),
        AUTHOR_EXTENDED("(?<=^|\\s)@[\\p{L}\\p{N}_.-]+");

        public final String regex;
        public final Pattern pattern;

        MarkdownPattern(String regex) {
            this.regex = regex;
            this.pattern = Pattern.compile(regex);
        }
    }

    /**
     * Names of daily notes.
     */
    public enum DailyNoteNameParser {
        // a date such as 2024-03-01
        BASIC("\\b\\d{4}-\\d{2}-\\d{2}\\b");

        public final String regex;
        public final Pattern pattern;

        /**
         * The \b boundaries keep the date from matching inside a longer run of digits. Only the
         * digit format is checked, not whether month and day are in range.
         */
        DailyNoteNameParser(String regex) {
            this.regex = regex;
            this.pattern = Pattern.compile(regex);
        }
    }
}
