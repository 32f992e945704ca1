package markdown.spans;

import android.graphics.Color;
import android.text.Spanned;

import androidx.annotation.NonNull;

import h6.l_2;
import h6.w_2;

import java.util.Collection;
import java.util.Collections;

import org.eu.thedoc.markdown.models.MarkdownStyle;

import app.files.AndroidUtils;

import r6.f_2;
import r6.j_2;
import r6.m_2;

import sf.CustomTextStyleSpan;

public class MarkPlugin extends m_2 {

  private String foregroundHex;
  private String backgroundHex;

  /**
   * Foreground takes getHighlightForeground and background takes getHighlight. Either one left
   * empty falls back to yellow text on black.
   */
  private MarkPlugin(MarkdownStyle style) {
    this.foregroundHex = style.getHighlightForeground();
    this.backgroundHex = style.getHighlight();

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
  public void a(@NonNull l_2 visitor, @NonNull j_2 renderProps, @NonNull f_2 node) {
    w_2 builder = visitor.builder();
    // Colours are parsed on every render, so an unreadable non-empty style string throws here, not
    // in the constructor.
    CustomTextStyleSpan textStyleSpan = new CustomTextStyleSpan()
      .setBackgroundColor(Color.parseColor(this.backgroundHex))
      .setTextColor(Color.parseColor(this.foregroundHex));
    builder.e0(textStyleSpan.copy(null), node.start(), node.a(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  @NonNull
  @Override
  public Collection<String> b() {
    return Collections.singleton("mark");
  }
}
