package app.markdown2;

import androidx.annotation.NonNull;

import logging.Log2;

import app.files.StringUtils;
import app.files.TextPatterns;

import h6.i_2;

import i6.d_2;

import java.util.regex.Matcher;

import ve.f_2;
import ve.l_2;
import ve.q_2;
import ve.u_2;
import ve.z_2;

/**
 * Per-document options live in fields: c() sets them from the marker and f() reads them, so c()
 * must run for a document before its f().
 */
public class TableOfContentsPlugin extends h6.a_2 {

    private final String title;
    private final int defaultMinLevel;
    private final int defaultMaxLevel;
    private final String defaultBullet;
    private final boolean alwaysEnabled;

    private Integer minLevel;
    private Integer maxLevel;
    private String bullet;
    private boolean hasMarker;

    private TableOfContentsPlugin(String title,
                                  int defaultMinLevel,
                                  int defaultMaxLevel,
                                  boolean enabled) {
        this.title = title;
        this.defaultMinLevel = defaultMinLevel;
        this.defaultMaxLevel = defaultMaxLevel;
        alwaysEnabled = enabled;
        defaultBullet = BulletSymbols.toBullet("round");
    }

    public static TableOfContentsPlugin create(String title, int defaultMinLevel, int defaultMaxLevel,
                                               boolean enabled) {
        return new TableOfContentsPlugin(title, defaultMinLevel, defaultMaxLevel, enabled);
    }


    @Override
    public void a(@NonNull i_2.b_2 builder) {
        // add dependent plugin for heading links
        builder.b(HeadingPlugin.class);
    }

    @NonNull
    @Override
    public String c(@NonNull String markdown) {
        String output = markdown;
        Matcher m = TextPatterns.MarkdownPattern.TABLEOfCONTENTS.pattern.matcher(markdown);
        // Only the first marker found sets the options, but every marker is stripped from the
        // output below.
        if (m.find()) {
            Log2.debug("enabled; text contains %s", m.group());
            String level1 = m.group(1);
            String level2 = m.group(2);
            String format = m.group(3);
            String data = m.group(4);

            if (data != null) { // use default format
                minLevel = maxLevel = null;
                bullet = null;
            } else if (level1 != null && level2 != null && format != null) {
                minLevel = Integer.parseInt(level1);
                maxLevel = Integer.parseInt(level2);
                bullet = BulletSymbols.toBullet(format);
            }

            hasMarker = true;
            // remove marker
            output = output.replaceAll(TextPatterns.MarkdownPattern.TABLEOfCONTENTS.regex, "");
        } else {
            // No marker: clear overrides so the constructor defaults apply, and the table is built
            // only when alwaysEnabled.
            hasMarker = false;

            minLevel = maxLevel = null;
            bullet = null;
        }
        return output;
    }

    @Override
    public void f(@NonNull u_2 visitor) {
        f_2 block = new TocBlock();
        // Title block
        z_2 textNode = new z_2(title);

        l_2 header = new l_2();
        header.p(1);
        header.b(textNode);

        block.b(header);

        // create visitor to extract text from all headings
        TocVisitor tocVisitor = new TocVisitor(block,
                bullet == null ? defaultBullet : bullet,
                minLevel == null ? defaultMinLevel : minLevel,
                maxLevel == null ? defaultMaxLevel : maxLevel,
                alwaysEnabled || hasMarker);
        // The TocVisitor constructor has already appended its list to block, after the title
        // header.
        visitor.a(tocVisitor);

        // the block is only added when headings were collected
        final ve.d_2 list = TocVisitor.getList(tocVisitor);

        if (list.c() != null) {
            visitor.j(block);
        }
    }

    @Override
    public void g(@NonNull h6.l_2.b_2 builder) {
        builder.a(TocBlock.class, new d_2());
    }

    private static final class BulletSymbols {

        /**
         * Format must not be null, since a switch on a null string throws. Any unknown format,
         * including "round", gives the filled circle; "none" gives a single space.
         */
        public static String toBullet(final String format) {
            String symbol;

            switch (format) {
                case "none":
                    symbol = " ";
                    break;
                case "square":
                    symbol = "■";
                    break;
                case "diamond":
                    symbol = "◆";
                    break;
                default:
                    // round
                    symbol = "⬤";
                    break;
            }
            return symbol;
        }

    }

    private static class TocBlock extends f_2 {
    }

    private static class TocVisitor extends ve.a_2 {
        private final ve.d_2 list = new ve.d_2();
        private final StringBuilder text = new StringBuilder();
        private final String bullet;
        private final int minLevel;
        private final int maxLevel;
        private final boolean enabled;
        private boolean collecting;

        public TocVisitor(u_2 mastVisitor, String bullet, int minLevel,
                          int maxLevel, final boolean enabled) {
            mastVisitor.b(list);
            this.bullet = bullet;
            this.minLevel = minLevel;
            // Clamped so a range like min 3, max 1 still lists level 3 instead of nothing.
            this.maxLevel = Math.max(maxLevel, minLevel);
            this.enabled = enabled;
        }

        static ve.d_2 getList(TocVisitor visitor) {

            return visitor.list;
        }

        @Override
        public void E(z_2 node) {
            if (collecting) text.append(node.n());
        }

        @Override
        public void b(l_2 header) {
            if (enabled) {
                collecting = true;
                try {
                    // Cleared per heading so text from the previous one does not leak in.
                    text.setLength(0);
                    int level = header.o();
                    if (level >= minLevel && level <= maxLevel) {
                        y(header);
                        String padding = "";
                        // Indent follows the absolute level, not the distance from minLevel: with
                        // minLevel 1, a level 3 heading gets the tab pair three times, a level 1
                        // heading none.
                        if (level > minLevel) {
                            padding = StringUtils.repeat("\t\t", level);
                        }
                        String content = text.toString();
                        if (!content.isEmpty()) {
                            // content must carry the %HEADING% slug suffix added by
                            // HeadingPlugin.c; without it substring throws and the catch skips
                            // this heading.
                            String href = HeadingPlugin.toHeadingLink(content, true);

                            q_2 link = new q_2(href, null);
                            Log2.debug("content %s -> link %s ", content, link.n());
                            link.b(new z_2(String.format("%s %s %s\n",
                                    padding, bullet,
                                    content.substring(0, content.indexOf("%HEADING%")))));
                            list.b(link);
                        }
                    } else {
                        Log2.warn("skipped heading level::%s", level);
                    }
                } catch (Exception e) {
                    // A failing heading is logged and skipped so the rest of the table is still
                    // built.
                    Log2.error(e);
                } finally {
                    // Always reset, so text nodes after a failed heading are not collected.
                    collecting = false;
                }
            }
        }
    }
}
