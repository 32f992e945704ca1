/*
 * Strips comments from raw markdown before parsing, in two regex passes that each replace their
 * matches with nothing.
 */
package app.markdown;

import androidx.annotation.NonNull;

import app.files.TextPatterns;

import io.noties.markwon.AbstractMarkwonPlugin;

/**
 * Removes markdown comments
 */
public class CommentRemovalPlugin extends AbstractMarkwonPlugin {

    private CommentRemovalPlugin() {
    }

    public static CommentRemovalPlugin create() {
        return new CommentRemovalPlugin();
    }

    @NonNull
    @Override
    public String processMarkdown(@NonNull String markdown) {
        // COMMENTS_OBSIDIAN matches go first, so the COMMENTS pattern only sees text that has
        // already had those removed.
        final String withoutInlineComments = TextPatterns.MarkdownPattern.COMMENTS_OBSIDIAN.pattern
                .matcher(markdown)
                .replaceAll("");

        return TextPatterns.MarkdownPattern.COMMENTS.pattern
                .matcher(withoutInlineComments)
                .replaceAll("");
    }
}
