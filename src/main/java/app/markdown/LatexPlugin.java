package app.markdown;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.files.TextPatterns;

import h6.i_2;

/**
 * Adds inline LaTeX parsing triggered by '$'
 */
public class LatexPlugin extends h6.a_2 {

    public static LatexPlugin create() {
        return new LatexPlugin();
    }

    @Override
    public void a(@NonNull final i_2.b_2 registry) {

        registry
                .b(z6.l_2.class)
                .n()
                .a(new LatexInlineParser());
    }

    public static class LatexInlineParser extends z6.i_2 {

        @Nullable
        @Override
        protected ve.u_2 e() {

            String match;
            // The match is non-null only when LATEX matched here. Otherwise the method returns
            // null and no node is produced.
            if (null != (match = d(TextPatterns.MarkdownPattern.LATEX.pattern))) {
                // drops the first and last character of the match
                final n6.h_2 latex = new n6.h_2();
                // For the match "$x^2$" this keeps "x^2". A match must be at least two characters
                // long.
                latex.o(match.substring(1, match.length() - 1));
                return latex;
            }

            return null;
        }

        @Override
        public char m() {
            // Parsing is only tried where a '$' is found.
            return '$';
        }
    }
}
