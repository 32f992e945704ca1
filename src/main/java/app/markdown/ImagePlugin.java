package app.markdown;

import androidx.annotation.NonNull;

import h6.t_2;

import io.noties.markwon.core.spans.LinkSpan;

import w6.h_2;

/**
 * Adds support for aligned images
 *
 */
public class ImagePlugin extends h6.a_2 {

    private ImagePlugin() {

    }

    public static ImagePlugin create() {
        return new ImagePlugin();
    }

    @NonNull
    private static h_2 resolveImageSize(@NonNull t_2 node) {

        // A size stored on the node wins. Otherwise the size is 100 with unit "%" and null for the
        // other dimension.
        final h_2 nodeImageSize = w6.g_2.c.a(node);

        if (nodeImageSize != null) {
            return nodeImageSize;
        }

        // falls back to the full width
        final h_2.a_2 dimension = new h_2.a_2(100.f, "%");
        return new h_2(dimension, null);
    }

    private static Object createImageSpan(h6.g_2 renderContext, t_2 node) {

        // Alignment 0 makes AlignedImageSpan line the drawable's bottom up with the line bottom.
        // applyPaint is false when the node holds no value.
        return new AlignedImageSpan(
                renderContext.g(),
                new w6.a_2(w6.g_2.a.d(node), renderContext.a(), renderContext.c(), resolveImageSize(node)),
                0,
                w6.g_2.b.b(node, Boolean.FALSE).booleanValue()
        );
    }

    private static Object createLinkSpan(h6.g_2 renderContext, t_2 node) {

        final String destination = w6.g_2.a.d(node);
        return new LinkSpan(renderContext.g(), destination, renderContext.d());
    }

    @Override
    public void e(@NonNull h6.j_2.a_2 builder) {

        // The same node type gets both an image span and a LinkSpan to the same destination.
        builder.b(ve.o_2.class, ImagePlugin::createImageSpan);
        builder.a(ve.o_2.class, ImagePlugin::createLinkSpan);
    }
}
