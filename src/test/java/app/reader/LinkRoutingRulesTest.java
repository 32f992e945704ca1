/*
 * Checks how ContentsView's movement method routes taps on links. Each URLSpan is tapped, and a
 * recording proxy notes which MarkdownCallbacks method received it. Links that no callback takes
 * open as activities instead.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.markdown.MarkdownCallbacks;

import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LinkRoutingRulesTest extends AppTestSupport {

    @Test
    public void eachLinkReachesTheCallbackMeantForItAndTheRestOpenAsLinks() {
        MainActivity activity = launch().get();
        ContentsView contents = activity.getComponent().getContentsView();
        List<String> calls = new ArrayList<>();
        // The proxy records every callback as its method name followed by its first argument.
        contents.setLinkListener((MarkdownCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MarkdownCallbacks.class}, (proxy, method, args) -> calls.add(method.getName() + " " + args[0])));
        // The view takes the contents movement method, so taps follow the app's link routing.
        TextView view = new TextView(activity);
        view.setMovementMethod(contents.getMovementMethod());
        // Covers wiki links, content files, headings, relative pages, web images and pages, a
        // markdown link, another scheme, a spoiler and a mail link.
        String[] urls = {"[[Page]]", "content://notes.example/IMG.png", "content://notes.example/doc.pdf",
                "heading://%HEADING%intro%HEADING%", "notes/page.md", "https://example.org/pic.png",
                "https://example.org", "[text](https://x.org)", "ftp://example.org/notes", ">!secret!<",
                "mailto:someone@example.org"};
        SpannableString text = new SpannableString(String.join(" ", urls));
        List<URLSpan> spans = new ArrayList<>();
        for (String url : urls) {
            URLSpan span = new URLSpan(url);
            int start = text.toString().indexOf(url);
            text.setSpan(span, start, start + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.add(span);
        }
        view.setText(text);

        for (URLSpan span : spans) tap(view, span, false);
        // The heading scheme is stripped before onJump, and the markdown link passes only its
        // target. The content PDF, ftp, spoiler and mailto links reach no callback.
        assertEquals(List.of("onFocus [[Page]]", "onOpen content://notes.example/IMG.png",
                "onJump %HEADING%intro%HEADING%", "onFocus notes/page.md",
                "onOpen https://example.org/pic.png", "onView https://example.org", "onView https://x.org"), calls);
        // unrouted links open as plain links would (latest first)
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 4; i++) opened.add(shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(List.of("mailto:someone@example.org", ">!secret!<", "ftp://example.org/notes", "content://notes.example/doc.pdf"), opened);

        calls.clear();
        // A long press sends the spoiler to onPaste and a web page to onEdit, while the heading
        // link records nothing.
        tap(view, spans.get(9), true);
        tap(view, spans.get(3), true);
        tap(view, spans.get(6), true);
        assertEquals(List.of("onPaste >!secret!<", "onEdit https://example.org"), calls);

        // without a listener nothing is routed
        contents.setLinkListener(null);
        calls.clear();
        tap(view, spans.get(6), false);
        assertEquals(List.of(), calls);
    }
}
