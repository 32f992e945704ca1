/*
 * Markwon handler for the mark HTML tag that paints the tag's text range with highlight text and
 * background colours taken from MarkdownStyle when built, falling back to fixed defaults.
 */
package markdown.spans;

import android.graphics.Color;
import android.text.Spanned;

import androidx.annotation.NonNull;

import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.SpannableBuilder;

import java.util.Collection;
import java.util.Collections;

import org.eu.thedoc.markdown.models.MarkdownStyle;

import app.files.AndroidUtils;

import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.MarkwonHtmlRenderer;
import io.noties.markwon.html.TagHandler;

import sf.CustomTextStyleSpan;

public class MarkPlugin extends TagHandler {

  private String foregroundHex;
  private String backgroundHex;

  private MarkPlugin(MarkdownStyle style) {
    this.foregroundHex = style.getHighlightForeground();
    this.backgroundHex = style.getHighlight();

    // An empty style value falls back to yellow text and a black background, stored as hex strings
    // so handle always parses a string.
    if (this.foregroundHex.isEmpty()) {
      this.foregroundHex = AndroidUtils.toHexColor(Color.YELLOW);
    }
    if (this.backgroundHex.isEmpty()) {
      this.backgroundHex = AndroidUtils.toHexColor(Color.BLACK);
    }
  }

  public static MarkPlugin create(MarkdownStyle style) {
    return new MarkPlugin(style);
  }

  @Override
  public void handle(@NonNull MarkwonVisitor visitor, @NonNull MarkwonHtmlRenderer renderProps, @NonNull HtmlTag node) {
    SpannableBuilder builder = visitor.builder();
    // Both colours are parsed on every tag, so a style value Color.parseColor rejects throws here,
    // not at creation.
    CustomTextStyleSpan textStyleSpan = new CustomTextStyleSpan()
      .setBackgroundColor(Color.parseColor(this.backgroundHex))
      .setTextColor(Color.parseColor(this.foregroundHex));
    builder.setSpan(textStyleSpan.copy(null), node.start(), node.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  @NonNull
  @Override
  public Collection<String> supportedTags() {
    return Collections.singleton("mark");
  }
}
