package markdown.spans;

import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import androidx.annotation.NonNull;

import h6.l_2;

import java.util.Collection;
import java.util.Collections;

import r6.f_2;
import r6.j_2;
import r6.m_2;

public class StrikethroughPlugin extends m_2 {

  private StrikethroughPlugin() {
  }

  public static StrikethroughPlugin create() {
    return new StrikethroughPlugin();
  }

  @Override
  public void a(@NonNull l_2 visitor, @NonNull j_2 renderProps, @NonNull f_2 node) {
    // A fresh StrikethroughSpan per node; exclusive flags keep text typed at either edge unstruck.
    visitor.builder()
    .e0(new StrikethroughSpan(), node.start(), node.a(),
           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  @NonNull
  @Override
  public Collection<String> b() {
    return Collections.singleton("strike");
  }
}
