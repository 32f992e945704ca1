/*
 * Checks how the markdown configuration from ContentsView turns a [TOC] marker into a table of
 * contents. It covers which heading levels are listed, which bullet is used, how far each entry is
 * indented, and that the marker text itself is removed.
 */
package app.markdown2;

import static org.junit.Assert.assertEquals;

import io.noties.markwon.Markwon;

import java.util.ArrayList;
import java.util.List;

import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TableOfContentsRulesTest extends AppTestSupport {

    static final String HEADINGS = "\n\n# One\n\n## Two\n\n### Three\n\n#### Four\n";

    /** The lines of the table of contents that the renderer puts above the text. */
    static List<String> contents(Markwon markwon, String markdown) {
        // Collects the lines after the 'Table of Content' header up to the first heading's own
        // line, skipping blank lines and trailing spaces. If the header is not the first line, the
        // list is empty.
        String[] lines = markwon.toMarkdown(markdown).toString().split("\n");
        List<String> entries = new ArrayList<>();
        if (!lines[0].equals("Table of Content")) return entries;
        for (int i = 1; i < lines.length && !lines[i].startsWith("One"); i++) {
            if (!lines[i].isBlank()) entries.add(lines[i].stripTrailing());
        }
        return entries;
    }

    @Test
    public void markerChoosesLevelsAndBulletAndIsRemoved() {
        MainActivity activity = launch().get();
        Markwon markwon = activity.getComponent().getContentsView().buildConfiguration();

        // With no options all four levels are listed with filled bullets. One has no tabs, while
        // Two, Three and Four get 4, 6 and 8 tabs.
        assertEquals(List.of(" ⬤ One", "\t\t\t\t ⬤ Two", "\t\t\t\t\t\t ⬤ Three", "\t\t\t\t\t\t\t\t ⬤ Four"),
                contents(markwon, "[TOC]" + HEADINGS));
        // headings below the first level listed are indented by their own level
        assertEquals(List.of(" ■ Two", "\t\t\t\t\t\t ■ Three"),
                contents(markwon, "[TOC 2-3 square]" + HEADINGS));
        // a range given backwards still lists its lower level
        assertEquals(List.of("   Three"), contents(markwon, "[TOC 3-1 none]" + HEADINGS));
        // no marker, no table; the marker itself never shows
        assertEquals(List.of(), contents(markwon, HEADINGS));
        assertEquals(-1, markwon.toMarkdown("[TOC]" + HEADINGS).toString().indexOf("[TOC]"));
    }
}
