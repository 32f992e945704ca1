/*
 * Markwon handler that draws a line through the text of each strike HTML tag; other spellings such
 * as s or del are not in supportedTags.
 */
package markdown.spans;

import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import androidx.annotation.NonNull;

import io.noties.markwon.MarkwonVisitor;

import java.util.Collection;
import java.util.Collections;

import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.MarkwonHtmlRenderer;
import io.noties.markwon.html.TagHandler;

public class StrikethroughPlugin extends TagHandler {

  private StrikethroughPlugin() {
  }

  public static StrikethroughPlugin create() {
    return new StrikethroughPlugin();
  }

  @Override
  public void handle(@NonNull MarkwonVisitor visitor, @NonNull MarkwonHtmlRenderer renderProps, @NonNull HtmlTag node) {
    // A fresh StrikethroughSpan per tag, exclusive at both ends, so text added next to the range
    // stays unstruck.
    visitor.builder()
    .setSpan(new StrikethroughSpan(), node.start(), node.end(),
           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  @NonNull
  @Override
  public Collection<String> supportedTags() {
    return Collections.singleton("strike");
  }
}
