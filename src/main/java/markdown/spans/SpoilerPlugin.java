/*
 * Markwon handler for the spoiler HTML tag that covers the tag's text range with a
 * SpoilerClickableSpan made from the text passed to create.
 */
package markdown.spans;

import android.text.Spanned;

import androidx.annotation.NonNull;

import io.noties.markwon.MarkwonVisitor;

import app.spoiler.SpoilerClickableSpan;

import java.util.Collection;
import java.util.Collections;

import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.MarkwonHtmlRenderer;
import io.noties.markwon.html.TagHandler;

public class SpoilerPlugin extends TagHandler {

  private final String spoilerText;

  private SpoilerPlugin(String spoilerText) {
    this.spoilerText = spoilerText;
  }

  public static SpoilerPlugin create(String spoilerText) {
    return new SpoilerPlugin(spoilerText);
  }

  @Override
  public void handle(@NonNull MarkwonVisitor visitor, @NonNull MarkwonHtmlRenderer renderProps, @NonNull HtmlTag node) {
    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the span;
    // every tag gets the same spoilerText.
    visitor.builder()
    .setSpan(new SpoilerClickableSpan(spoilerText), node.start(), node.end(),
           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  @NonNull
  @Override
  public Collection<String> supportedTags() {
    return Collections.singleton("spoiler");
  }
}
