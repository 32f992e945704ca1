/*
 * Builds the Markwon LaTeX plugin with inline formulas enabled, rendering on the shared IO
 * executor, and errors logged rather than thrown. The stored context is used only to turn the text
 * size into pixels.
 */
package app.markdown;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.ext.latex.JLatexMathPlugin;

import org.eu.thedoc.markdown.models.MarkdownStyle;

import app.files.DimensUtils;
import app.files.TaskExecutors;
import logging.Log2;

public class MarkdownImageLoader {
    private final Context context;
    private final MarkdownStyle config;

    public MarkdownImageLoader(Context context, MarkdownStyle config) {
        this.context = context;
        this.config = config;
    }

    public static MarkdownImageLoader create(Context context, MarkdownStyle config) {
        return new MarkdownImageLoader(context, config);
    }

    /**
     * Logging and then returning null means a formula that fails to render produces no drawable.
     */
    private static Drawable onLatexError(String source, Throwable throwable) {
        Log2.exception(throwable);
        return null;
    }

    private static void configure(JLatexMathPlugin.Builder plugin) {
        plugin.inlinesEnabled(true);
        plugin.errorHandler(MarkdownImageLoader::onLatexError);
        // Rendering runs on the IO executor, off the calling thread.
        plugin.executorService(TaskExecutors.getInstance().getIoExecutor());
    }

    /**
     * The text size in sp goes through DimensUtils.spToPx before reaching the plugin.
     */
    public AbstractMarkwonPlugin createLatexPlugin(int textSize) {
        return JLatexMathPlugin.create(DimensUtils.spToPx(context, textSize), MarkdownImageLoader::configure);
    }
}
