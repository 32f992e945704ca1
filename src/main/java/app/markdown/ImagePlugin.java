/*
 * Replaces Markwon's image span with an AlignedImageSpan and also makes each image a link to its
 * own source. Both factories read the image destination from the node's props, and the image size
 * falls back to full width when none was parsed.
 */
package app.markdown;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.RenderProps;
import io.noties.markwon.core.spans.LinkSpan;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.ImageProps;
import io.noties.markwon.image.ImageSize;

import org.commonmark.node.Image;

/**
 * Adds support for aligned images
 *
 */
public class ImagePlugin extends AbstractMarkwonPlugin {

    private ImagePlugin() {

    }

    public static ImagePlugin create() {
        return new ImagePlugin();
    }

    @NonNull
    private static ImageSize resolveImageSize(@NonNull RenderProps node) {

        final ImageSize nodeImageSize = ImageProps.IMAGE_SIZE.get(node);

        if (nodeImageSize != null) {
            return nodeImageSize;
        }

        // falls back to the full width
        final ImageSize.Dimension dimension = new ImageSize.Dimension(100.f, "%");
        // Width 100% with a null height, which leaves the height to the size resolver.
        return new ImageSize(dimension, null);
    }

    private static Object createImageSpan(MarkwonConfiguration renderContext, RenderProps node) {

        // Alignment 0 matches neither branch in AlignedImageSpan.draw, so the drawable's bottom
        // sits at the line bottom. The replacement-text-is-link flag, false when absent, decides
        // whether link styling is applied to the fallback text.
        return new AlignedImageSpan(
                renderContext.theme(),
                new AsyncDrawable(ImageProps.DESTINATION.require(node), renderContext.asyncDrawableLoader(), renderContext.imageSizeResolver(), resolveImageSize(node)),
                0,
                ImageProps.REPLACEMENT_TEXT_IS_LINK.get(node, Boolean.FALSE).booleanValue()
        );
    }

    private static Object createLinkSpan(MarkwonConfiguration renderContext, RenderProps node) {

        final String destination = ImageProps.DESTINATION.require(node);
        return new LinkSpan(renderContext.theme(), destination, renderContext.linkResolver());
    }

    @Override
    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {

        // setFactory drops any Image factory registered before it, and the append then adds the
        // LinkSpan. After this call, an image gets the aligned image span and a LinkSpan, plus any
        // factories appended later.
        builder.setFactory(Image.class, ImagePlugin::createImageSpan);
        builder.appendFactory(Image.class, ImagePlugin::createLinkSpan);
    }
}
