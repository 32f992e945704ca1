/*
 * Adds inline LaTeX to the inline parser. Whenever the parser reaches a '$', LatexInlineParser
 * tries the LATEX pattern at that spot; on a match it produces a JLatexMathNode with the
 * delimiters removed. MarkwonInlineParserPlugin must be registered, because the processor is added
 * to its factory builder.
 */
package app.markdown;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.files.TextPatterns;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.ext.latex.JLatexMathNode;
import io.noties.markwon.inlineparser.InlineProcessor;
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin;

import org.commonmark.node.Node;

/**
 * Adds inline LaTeX parsing triggered by '$'
 */
public class LatexPlugin extends AbstractMarkwonPlugin {

    public static LatexPlugin create() {
        return new LatexPlugin();
    }

    @Override
    public void configure(@NonNull final MarkwonPlugin.Registry registry) {

        registry
                .require(MarkwonInlineParserPlugin.class)
                .factoryBuilder()
                .addInlineProcessor(new LatexInlineParser());
    }

    public static class LatexInlineParser extends InlineProcessor {

        @Nullable
        @Override
        protected Node parse() {

            String match;
            if (null != (match = match(TextPatterns.MarkdownPattern.LATEX.pattern))) {
                // drops the first and last character of the match
                final JLatexMathNode latex = new JLatexMathNode();
                // Example: a match of $x^2$ gives the formula x^2.
                latex.latex(match.substring(1, match.length() - 1));
                return latex;
            }

            // Null tells the inline parser that this processor did not handle the '$', so it is
            // treated as ordinary text.
            return null;
        }

        @Override
        public char specialCharacter() {
            return '$';
        }
    }
}
