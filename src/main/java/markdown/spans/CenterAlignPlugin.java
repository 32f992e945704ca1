package markdown.spans;

import android.text.Layout;
import android.text.style.AlignmentSpan;

import androidx.annotation.NonNull;

import h6.l_2;
import h6.w_2;

import java.util.Collection;
import java.util.Collections;

import r6.f_2;
import r6.j_2;
import r6.m_2;

public class CenterAlignPlugin extends m_2 {

  private CenterAlignPlugin() {
  }

  public static CenterAlignPlugin create() {
    return new CenterAlignPlugin();
  }

  @Override
  public void a(@NonNull l_2 visitor, @NonNull j_2 renderProps, @NonNull f_2 node) {
    // Child handling via m_2.c runs first, only when node.e() holds; the centre span is always
    // added afterwards.
    if (node.e()) {
      m_2.c(visitor, renderProps, node.d());
    }
    w_2 span = visitor.builder();
    // Span covers node.start() to node.a(), so the whole tag body is centred.
    w_2.f0(span, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), node.start(), node.a());
  }

  @NonNull
  @Override
  public Collection<String> b() {
    return Collections.singleton("center");
  }
}
