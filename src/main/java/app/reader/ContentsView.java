/*
 * Supplies the rendering options of a markdown view for the table of contents and routes taps and
 * long presses on its links to the inherited linkListener. Theme, font size and theme name come
 * from the PrefStore passed in. getMovementMethod builds a BetterLinkMovementMethod whose two
 * callbacks sort each URL by its form (spoiler, wiki link, file, heading anchor, bare name or web
 * address) and pick one listener call. Heading links also scroll this view itself.
 */
package app.reader;

import org.eu.thedoc.shelper.zenleren.R;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.method.MovementMethod;
import android.webkit.URLUtil;
import android.widget.TextView;

import app.files.FileUtils;
import app.files.TextPatterns;

import markdown.view.MarkdownRenderer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Log2;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import io.noties.markwon.MarkwonPlugin;

import preferences.PrefStore;


public class ContentsView extends MarkdownRenderer {

  /**
   * Read on every font size and theme name lookup, so a changed setting shows on the next call.
   */
  private final PrefStore settings;

  public ContentsView(Context context, PrefStore settings) {
    super(context);
    this.settings = settings;
    applyTheme(settings.getTheme());
  }

  @Override
  protected String getContent() {
    return "Table of Content";
  }

  @Override
  protected int getFontSize() {
    // The stored text size, 18 when unset, is scaled by 1.6 and truncated: 18 gives 28.8, so 28.
    return (int) (settings.getInt("textsize", 18) * 1.6);
  }

  @Override
  protected Iterable<? extends MarkwonPlugin> getPlugins() {
    // An empty list adds no Markwon plugins.
    return new ArrayList<>();
  }

  @Override
  protected String getThemeName() {
    // Looks up the theme under the key text of the pref_theme string resource.
    return settings.getString(context.getString(R.string.pref_theme), "");
  }

  @Override
  protected boolean isAsyncEnabled() {
    return false;
  }

  @Override
  protected boolean isInvalid() {
    return false;
  }

  @Override
  protected boolean isLinkifyAllowed() {
    return false;
  }

  @Override
  protected boolean isTablesEnabled() {
    return true;
  }

  @Override
  protected boolean isTaskListEnabled() {
    return true;
  }

  @Override
  protected boolean isHtmlEnabled() {
    return true;
  }

  @Override
  protected int getMinHeadingLevel() {
    return 1;
  }

  @Override
  protected int getMaxHeadingLevel() {
    return 6;
  }

  @Override
  protected void onThemeChanged() {
    // Reapplies the stored theme, as the constructor does, so a theme change reaches this view.
    applyTheme(settings.getTheme());
  }

  @Override
  protected void onBeforeBuild() {

  }

  @Override
  public MovementMethod getMovementMethod() {
    // A new movement method is built on each call, wired to this view's two handlers.
    BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.newInstance();
    movementMethod.setOnLinkLongClickListener((view, s) -> handleLongClick(view, s));
    movementMethod.setOnLinkClickListener((view, s) -> handleLinkClick(view, s));
    return movementMethod;
  }

  private boolean handleLongClick(TextView view, String url) {
    if (linkListener == null) {
      Log2.warn("mLinkListener null");
      return false;
    }
    Log2.debug("movementMethod .longClick .url %s", url);
    // spoiler text written as >!text!<
    if (url.startsWith(">!") && url.endsWith("!<")) {
      linkListener.onPaste(url);
      return true;
    } else if (url.startsWith(String.format("%s://", "heading"))) {
      // Heading anchors have no long-press action, so the press is reported as not handled.
      return false;
    } else {
      linkListener.onEdit(url);
      return true;
    }
  }

  /**
   * Returns true once a listener call has taken the tap and false when no branch does, for example
   * an unsupported file, a mailto: address or a spoiler.
   */
  private boolean handleLinkClick(TextView view, String url) {
    Log2.debug("setOnLinkClickListener");
    if (linkListener == null) {
      Log2.warn("mLinkListener null");
      return false;
    }
    Log2.debug("url %s", url);

    // When the URL itself matches the LINK pattern, its second capture group replaces it, so the
    // branches below test that part.
    Pattern pattern = TextPatterns.MarkdownPattern.LINK.pattern;
    Matcher matcher = pattern.matcher(url);
    if (matcher.find()) {
      String link = matcher.group(2);
      if (link != null) {
        Log2.debug("> %s", link);
        url = link;
      }
    }

    // A spoiler is left to its own span, which reveals it.
    if (url.startsWith(">!") && url.endsWith("!<")) {
      return false;
    }

    if (url.startsWith("[[") && url.endsWith("]]")) {
      // Double-bracketed wiki links go to onFocus unchanged, brackets included.
      linkListener.onFocus(url);
      return true;
    } else if (url.startsWith("content://") || url.startsWith("file://")) {
      // A content or file URI with an unsupported extension matches no branch and ends at the
      // final return false.
      if (FileUtils.hasSupportedExtension(url)) {
        linkListener.onOpen(url);
        return true;
      }
    } else if (url.startsWith(String.format("%s://", "heading"))) {
      String heading = url.substring(String.format("%s://", "heading").length());
      scrollToHeading(view, heading);
      linkListener.onJump(heading);
      return true;
    } else if (!url.contains(":")) {
      // URLs without a colon have no scheme; they go to onFocus whatever their extension.
      if (!FileUtils.getFileExtension(url).isEmpty()) {
        linkListener.onFocus(url);
      } else {
        linkListener.onFocus(url);
      }
      return true;
    } else if (URLUtil.isNetworkUrl(url)) {
      // The extension is checked with a leading dot added; supported files open through onOpen,
      // other addresses go to onView.
      if (FileUtils.hasSupportedExtension(String.format(".%s", FileUtils.getFileExtension(url)))) {
        linkListener.onOpen(url);
        return true;
      } else {
        linkListener.onView(url);
        return true;
      }
    }

    return false;
  }

  /**
   * Brings the line of the heading that carries this marker into view.
   */
  private void scrollToHeading(TextView view, String heading) {
    // Only the first occurrence of the heading text in the displayed text is found; with no match,
    // or before the first layout pass when the layout is null, nothing scrolls.
    int offset = view.getText().toString().indexOf(heading);
    Layout layout = view.getLayout();
    if (offset >= 0 && layout != null) {
      int line = layout.getLineForOffset(offset);
      // Layout line positions are relative to the text area, so the top padding is added to get
      // view coordinates; the rectangle spans the full width of that one line, and true asks for
      // an immediate scroll.
      int top = view.getTotalPaddingTop();
      view.requestRectangleOnScreen(new Rect(0, top + layout.getLineTop(line), view.getWidth(),
          top + layout.getLineBottom(line)), true);
    }
  }

}
