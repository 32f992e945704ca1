package app.markdown;

import androidx.annotation.NonNull;

/**
 * Renders soft line breaks through the visitor when enabled
 */
public class SoftBreakPlugin extends h6.a_2 {

    /**
     * When false nothing is registered, so ve.x_2 nodes keep whatever handling the other plugins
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

    private static void addSoftBreak(h6.l_2 visitor, ve.x_2 node) {
        visitor.s();
    }

    @Override
    public void g(@NonNull h6.l_2.b_2 builder) {
        if (enabled) {
            builder.a(ve.x_2.class, SoftBreakPlugin::addSoftBreak);
        }
    }
}
