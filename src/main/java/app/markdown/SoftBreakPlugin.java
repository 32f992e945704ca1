package app.markdown;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonVisitor;

import org.commonmark.node.SoftLineBreak;

/**
 * Renders soft line breaks through the visitor when enabled
 */
public class SoftBreakPlugin extends AbstractMarkwonPlugin {

    /**
     * When false nothing is registered, so SoftLineBreak nodes keep whatever handling the other plugins
     * give them.
     */
    private boolean enabled;

    private SoftBreakPlugin(boolean enabled) {
        this.enabled = enabled;
    }

    @NonNull
    public static SoftBreakPlugin create(boolean enabled) {
        return new SoftBreakPlugin(enabled);
    }

    private static void addSoftBreak(MarkwonVisitor visitor, SoftLineBreak node) {
        visitor.ensureNewLine();
    }

    @Override
    public void configureVisitor(@NonNull MarkwonVisitor.Builder builder) {
        if (enabled) {
            builder.on(SoftLineBreak.class, SoftBreakPlugin::addSoftBreak);
        }
    }
}
