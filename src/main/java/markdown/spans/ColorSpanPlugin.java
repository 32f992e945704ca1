/*
 * Markwon handler for code and pre HTML tags that colours each tag's text range with the code
 * background and code text colours from the given MarkdownStyle, each applied only when its string
 * is non-empty.
 */
package markdown.spans;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.SpannableBuilder;

import java.util.Collection;

import org.eu.thedoc.markdown.models.MarkdownStyle;

import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.MarkwonHtmlRenderer;
import io.noties.markwon.html.TagHandler;

public class ColorSpanPlugin extends TagHandler {

  private final MarkdownStyle colors;

  private ColorSpanPlugin(MarkdownStyle colors) {
    this.colors = colors;
  }

  public static ColorSpanPlugin create(MarkdownStyle style) {
    return new ColorSpanPlugin(style);
  }

  @Override
  public void handle(@NonNull MarkwonVisitor visitor, @NonNull MarkwonHtmlRenderer renderProps, @NonNull HtmlTag node) {
    SpannableBuilder builder = visitor.builder();
    // An empty string skips that span; any other value must be a colour Color.parseColor accepts,
    // such as #RRGGBB, or it throws IllegalArgumentException.
    if (!this.colors.getCodeBackground().isEmpty()) {
      builder.setSpan(new BackgroundColorSpan(Color.parseColor(this.colors.getCodeBackground())), node.start(), node.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (!this.colors.getCode().isEmpty()) {
      builder.setSpan(new ForegroundColorSpan(Color.parseColor(this.colors.getCode())), node.start(), node.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  @NonNull
  @Override
  public Collection<String> supportedTags() {
    // Both tag names go through SetFactory, which rejects a duplicate name.
    return SetFactory.of("code", "pre");
  }
}
