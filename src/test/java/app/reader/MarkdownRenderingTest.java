/*
 * Renders one question and its answer on a study card under Robolectric, then checks the spans the
 * markdown pipeline attaches and what tapping them does. Each test launches the activity and
 * inserts a question into a named database through inDatabase. It then opens that database through
 * the navigator and waits until card 0's question TextView has a layout. The static helpers read
 * spans over the whole text, find a link by its URL and read the first item of the primary clip.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import io.noties.markwon.core.spans.LinkSpan;
import io.noties.markwon.ext.latex.JLatexAsyncDrawableSpan;
import io.noties.markwon.ext.tables.TableRowSpan;
import io.noties.markwon.ext.tasklist.TaskListSpan;
import io.noties.markwon.html.span.SubScriptSpan;
import io.noties.markwon.html.span.SuperScriptSpan;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.AsyncDrawableSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.markdown.AlignedImageSpan;
import app.markdown.ClickableLinkPlugin;
import app.spoiler.SpoilerClickableSpan;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.noties.jlatexmath.JLatexMathDrawable;

import sf.CustomTextStyleSpan;
import sf.PlaceholderSpan;
import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MarkdownRenderingTest extends AppTestSupport {

    /**
     * The question has exactly one spoiler, one highlight, one subscript, one inline image, one
     * formula and one footnote, so the exact span counts in the first test depend on it. The forty
     * repeated filler paragraphs push the Details heading far down the card, so jumping to it must
     * scroll.
     */
    static final String QUESTION = "[TOC]\n\n# Intro\n\nSee [site](https://example.org), [details](#details) and ![](IMG_a.png).\n\n"
            + "| a | b |\n|---|---|\n| 1 | 2 |\n\n- [x] done\n- [ ] open\n\n"
            + ">!secret!< ==marked== H~2~O x^2^ $x^2$ :smile: %%hidden%% <!-- gone -->\n\nNote[^1] and `code`\n\n"
            + "filler\n\n".repeat(40) + "## Details\n\n[^1]: the note\n";

    /**
     * Queries from 0 to the text length, so spans on any range are returned; the list is
     * fixed-size and backed by the span array.
     */
    static <T> List<T> spans(Spanned text, Class<T> type) {
        return Arrays.asList(text.getSpans(0, text.length(), type));
    }

    /**
     * Joins every link URL into one string; it serves as the assertion message, so a failure shows
     * every link that was found.
     */
    static String urls(Spanned text) {
        List<String> urls = new ArrayList<>();
        for (LinkSpan span : spans(text, LinkSpan.class)) urls.add(span.getURL());
        return urls.toString();
    }

    /**
     * Returns the first link whose URL is exactly equal and fails the test otherwise, so calling
     * it without using the result asserts that the link exists.
     */
    static LinkSpan link(Spanned text, String url) {
        for (LinkSpan span : spans(text, LinkSpan.class)) if (span.getURL().equals(url)) return span;
        throw new AssertionError("no link " + url);
    }

    /**
     * Expects a clip to have been set; with no primary clip, getPrimaryClip returns null and this
     * line throws.
     */
    static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void studyCardRendersTheMarkdownAndRoutesItsTaps() {
        MainActivity activity = launch().get();
        inDatabase(activity, "md.db", db -> db.getQuestionDao().insert(new Question(QUESTION, "```java\nint a = 1;\n```")));
        activity.getComponent().createNavigator().openQuestion("md.db", null, false);
        // Waits for a non-null layout as well as the card, so the later taps and scroll checks
        // never run against an unmeasured view.
        waitFor(() -> card(activity, 0) != null
                && ((TextView) card(activity, 0).findViewById(R.id.questionText)).getLayout() != null);
        TextView view = card(activity, 0).findViewById(R.id.questionText);
        Spanned text = (Spanned) view.getText();
        String shown = text.toString();

        // table of contents, headings with their hidden anchors, links
        assertTrue(shown.startsWith("Table of Content"));
        // A heading anchor stays in the text as a marker string covered by a PlaceholderSpan;
        // anchor > 0 also shows the marker comes after the table of contents at the start.
        int anchor = shown.indexOf("%HEADING%intro%HEADING%");
        assertTrue(anchor > 0 && text.getSpans(anchor, anchor + 1, PlaceholderSpan.class).length > 0);
        String urls = urls(text);
        assertTrue(urls, urls.contains("heading://%HEADING%intro%HEADING%"));
        assertTrue(urls, urls.contains("heading://%HEADING%details%HEADING%"));
        assertTrue(urls, urls.contains("https://example.org"));
        assertTrue(urls, urls.contains("footnote://^1^:"));
        // The bare image name resolves to a file URI under Media, in the folder named after the
        // database, inside the files directory.
        assertTrue(urls, urls.contains("file://" + activity.getFilesDir() + "/Media/md.db/IMG_a.png"));
        // table, task list, spoiler, highlight, sub- and superscript, LaTeX, image, emoji, comments
        assertEquals(2, spans(text, TableRowSpan.class).size());
        assertEquals(2, spans(text, TaskListSpan.class).size());
        assertEquals(1, spans(text, SpoilerClickableSpan.class).size());
        assertEquals(1, spans(text, CustomTextStyleSpan.class).size());
        assertEquals(1, spans(text, SubScriptSpan.class).size());
        // Only a lower bound is checked here, unlike the exact counts for the other span kinds.
        assertTrue(spans(text, SuperScriptSpan.class).size() >= 2);
        assertEquals(1, spans(text, AlignedImageSpan.class).size());
        // The count is two while there is one AlignedImageSpan, because Markwon's
        // JLatexAsyncDrawableSpan for the formula is also an AsyncDrawableSpan.
        assertEquals(2, spans(text, AsyncDrawableSpan.class).size());
        AsyncDrawable formula = spans(text, JLatexAsyncDrawableSpan.class).get(0).getDrawable();
        // The formula drawable is produced asynchronously, so its result is awaited before its
        // type is checked.
        waitFor(formula::hasResult);
        assertTrue(formula.getResult() instanceof JLatexMathDrawable);
        assertTrue(shown.contains("\uD83D\uDE04"));
        // Both the %% comment and the HTML comment must be missing from the shown text.
        assertFalse(shown.contains("hidden") || shown.contains("gone"));
        Spanned answer = (Spanned) ((TextView) card(activity, 0).findViewById(R.id.answerText)).getText();
        // The answer is a fenced code block: one clickable span plus several colour spans mean it
        // was rendered as clickable, coloured code.
        assertEquals(1, spans(answer, ClickableLinkPlugin.ClickableTextSpan.class).size());
        assertTrue(spans(answer, android.text.style.ForegroundColorSpan.class).size() > 1);

        // a tap on code copies it; a long press on the spoiler copies its text, a tap reveals it
        tap(view, spans(text, ClickableLinkPlugin.ClickableTextSpan.class).get(0), false);
        // Non-breaking spaces are stripped before the comparison, so padding around the copied
        // inline code does not matter.
        assertEquals("code", clipboard(activity).replace("\u00a0", ""));
        SpoilerClickableSpan spoiler = spans(text, SpoilerClickableSpan.class).get(0);
        tap(view, spoiler, true);
        assertEquals("secret", clipboard(activity));
        TextPaint paint = new TextPaint();
        spoiler.updateDrawState(paint);
        // After only a long press, the spoiler still paints its text in its background colour, so
        // it stays hidden. A fresh TextPaint is used after the tap so nothing carries over from
        // this check.
        assertEquals(paint.bgColor, paint.getColor());
        tap(view, spoiler, false);
        spoiler.updateDrawState(paint = new TextPaint());
        assertNotEquals(paint.bgColor, paint.getColor());

        // a table of contents entry jumps to its heading
        NestedScrollView scroll = (NestedScrollView) card(activity, 0);
        // The card view itself is the scroll container, and it starts at the top.
        assertEquals(0, scroll.getScrollY());
        tap(view, link(text, "heading://%HEADING%details%HEADING%"), false);
        assertTrue(scroll.getScrollY() > 0);

        // a web link opens the browser, an image the gallery
        tap(view, link(text, "https://example.org"), false);
        // The web link must start an activity whose data is the URL, instead of being handled
        // inside the app.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org", browser.getDataString());
        tap(view, link(text, "file://" + activity.getFilesDir() + "/Media/md.db/IMG_a.png"), false);
        waitFor(() -> fragment(activity, "gallery-fragment") != null);
        assertTrue(fragment(activity, "gallery-fragment").getArguments().getString("args-uri").contains("IMG_a.png"));
    }

    @Test
    public void linksKeepDollarSignsAndBackslashesInTitleAndAddress() {
        MainActivity activity = launch().get();
        inDatabase(activity, "md.db", db -> db.getQuestionDao().insert(new Question(
                "See [Prices in $5 \\ more](#prices)\n\nBuy at [shop](https://example.org/a$2)\n\n## Prices\n", "a")));
        activity.getComponent().createNavigator().openQuestion("md.db", null, false);
        waitFor(() -> card(activity, 0) != null
                && ((TextView) card(activity, 0).findViewById(R.id.questionText)).getLayout() != null);
        Spanned text = (Spanned) ((TextView) card(activity, 0).findViewById(R.id.questionText)).getText();

        assertTrue(text.toString(), text.toString().contains("Prices in $5 \\ more"));
        link(text, "heading://%HEADING%prices%HEADING%");
        link(text, "https://example.org/a$2");
    }
}
