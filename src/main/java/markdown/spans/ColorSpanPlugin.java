package markdown.spans;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import h6.l_2;
import h6.w_2;

import java.util.Collection;

import org.eu.thedoc.markdown.models.MarkdownStyle;

import r6.f_2;
import r6.j_2;
import r6.m_2;

public class ColorSpanPlugin extends m_2 {

  private final MarkdownStyle colors;

  private ColorSpanPlugin(MarkdownStyle colors) {
    this.colors = colors;
  }

  public static ColorSpanPlugin create(MarkdownStyle style) {
    return new ColorSpanPlugin(style);
  }

  @Override
  public void a(@NonNull l_2 visitor, @NonNull j_2 renderProps, @NonNull f_2 node) {
    w_2 defaultSPanBuilder = visitor.builder();
    // An empty colour string skips that span. A non-empty string that Color.parseColor cannot read
    // throws IllegalArgumentException during rendering.
    if (!this.colors.getCodeBackground().isEmpty()) {
      defaultSPanBuilder.e0(new BackgroundColorSpan(Color.parseColor(this.colors.getCodeBackground())), node.start(), node.a(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (!this.colors.getCode().isEmpty()) {
      defaultSPanBuilder.e0(new ForegroundColorSpan(Color.parseColor(this.colors.getCode())), node.start(), node.a(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  @NonNull
  @Override
  public Collection<String> b() {
    // Both code and pre tags receive the same colours.
    return SetFactory.of("code", "pre");
  }
}
