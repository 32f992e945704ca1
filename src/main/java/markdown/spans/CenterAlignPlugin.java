package markdown.spans;

import android.text.Layout;
import android.text.style.AlignmentSpan;

import androidx.annotation.NonNull;

import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.SpannableBuilder;

import java.util.Collection;
import java.util.Collections;

import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.MarkwonHtmlRenderer;
import io.noties.markwon.html.TagHandler;

public class CenterAlignPlugin extends TagHandler {

  private CenterAlignPlugin() {
  }

  public static CenterAlignPlugin create() {
    return new CenterAlignPlugin();
  }

  @Override
  public void handle(@NonNull MarkwonVisitor visitor, @NonNull MarkwonHtmlRenderer renderProps, @NonNull HtmlTag node) {
    // Child handling via visitChildren runs first, only for a block tag; the centre span is always
    // added afterwards.
    if (node.isBlock()) {
      visitChildren(visitor, renderProps, node.getAsBlock());
    }
    SpannableBuilder span = visitor.builder();
    // Span covers node.start() to node.end(), so the whole tag body is centred.
    SpannableBuilder.setSpans(span, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), node.start(), node.end());
  }

  @NonNull
  @Override
  public Collection<String> supportedTags() {
    return Collections.singleton("center");
  }
}
