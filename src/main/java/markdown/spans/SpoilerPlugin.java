package markdown.spans;

import android.text.Spanned;

import androidx.annotation.NonNull;

import h6.l_2;

import app.spoiler.SpoilerClickableSpan;

import java.util.Collection;
import java.util.Collections;

import r6.f_2;
import r6.j_2;
import r6.m_2;

public class SpoilerPlugin extends m_2 {

  private final String spoilerText;

  private SpoilerPlugin(String spoilerText) {
    this.spoilerText = spoilerText;
  }

  public static SpoilerPlugin create(String spoilerText) {
    return new SpoilerPlugin(spoilerText);
  }

  @Override
  public void a(@NonNull l_2 visitor, @NonNull j_2 renderProps, @NonNull f_2 node) {
    // Each spoiler node gets its own clickable span, and every one of them carries the same
    // spoilerText.
    visitor.builder()
    .e0(new SpoilerClickableSpan(spoilerText), node.start(), node.a(),
           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  @NonNull
  @Override
  public Collection<String> b() {
    // Only the "spoiler" tag is handled.
    return Collections.singleton("spoiler");
  }
}
