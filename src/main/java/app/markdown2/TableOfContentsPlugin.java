/*
 * Builds a table of contents at the top of a rendered Markdown document from its headings.
 * processMarkdown strips the toc marker and records the level range and bullet it asks for,
 * beforeRender walks the parsed tree with TocVisitor to gather headings into a list of heading
 * links, and configureVisitor lets Markwon render the resulting block. The links depend on the
 * slug markers that HeadingPlugin writes into each heading.
 */
package app.markdown2;

import androidx.annotation.NonNull;

import logging.Log2;

import app.files.StringUtils;
import app.files.TextPatterns;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.core.SimpleBlockNodeVisitor;

import java.util.regex.Matcher;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.BulletList;
import org.commonmark.node.CustomBlock;
import org.commonmark.node.Heading;
import org.commonmark.node.Link;
import org.commonmark.node.Node;
import org.commonmark.node.Text;

/**
 * Per-document options live in fields: processMarkdown() sets them from the marker and
 * beforeRender() reads them, so processMarkdown() must run for a document before its beforeRender().
 */
public class TableOfContentsPlugin extends AbstractMarkwonPlugin {

    /**
     * Text of the level-1 heading that opens the generated block.
     */
    private final String title;
    private final int defaultMinLevel;
    private final int defaultMaxLevel;
    private final String defaultBullet;
    private final boolean alwaysEnabled;

    /**
     * Null means the marker gave no explicit value, so beforeRender falls back to the defaults.
     */
    private Integer minLevel;
    private Integer maxLevel;
    private String bullet;
    /**
     * Set by processMarkdown; together with alwaysEnabled it decides whether headings are
     * collected at all.
     */
    private boolean hasMarker;

    private TableOfContentsPlugin(String title,
                                  int defaultMinLevel,
                                  int defaultMaxLevel,
                                  boolean enabled) {
        this.title = title;
        this.defaultMinLevel = defaultMinLevel;
        this.defaultMaxLevel = defaultMaxLevel;
        alwaysEnabled = enabled;
        // The constructor passes "round", so the default bullet is the filled circle.
        defaultBullet = BulletSymbols.toBullet("round");
    }

    public static TableOfContentsPlugin create(String title, int defaultMinLevel, int defaultMaxLevel,
                                               boolean enabled) {
        return new TableOfContentsPlugin(title, defaultMinLevel, defaultMaxLevel, enabled);
    }


    @Override
    public void configure(@NonNull MarkwonPlugin.Registry registry) {
        // add dependent plugin for heading links
        registry.require(HeadingPlugin.class);
    }

    @NonNull
    @Override
    public String processMarkdown(@NonNull String markdown) {
        String output = markdown;
        Matcher m = TextPatterns.MarkdownPattern.TABLEOfCONTENTS.pattern.matcher(markdown);
        // Only the first marker decides the options, but replaceAll below removes every marker
        // from the text.
        if (m.find()) {
            Log2.debug("enabled; text contains %s", m.group());
            String level1 = m.group(1);
            String level2 = m.group(2);
            String format = m.group(3);
            String bareMarker = m.group(4);

            // A bare marker resets to defaults; a marker with both levels and a format sets all
            // three at once.
            if (bareMarker != null) { // use default format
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
            hasMarker = false;

            minLevel = maxLevel = null;
            bullet = null;
        }
        return output;
    }

    @Override
    public void beforeRender(@NonNull Node document) {
        // A new block and list are built on every render, so entries never carry over between
        // documents.
        CustomBlock block = new TocBlock();
        // Title block
        Text textNode = new Text(title);

        Heading header = new Heading();
        header.setLevel(1);
        header.appendChild(textNode);

        block.appendChild(header);

        // create visitor to extract text from all headings
        TocVisitor tocVisitor = new TocVisitor(block,
                bullet == null ? defaultBullet : bullet,
                minLevel == null ? defaultMinLevel : minLevel,
                maxLevel == null ? defaultMaxLevel : maxLevel,
                alwaysEnabled || hasMarker);
        // The document is visited before the block is prepended, so the title heading is not
        // listed as an entry of its own.
        document.accept(tocVisitor);

        // the block is only added when headings were collected
        final BulletList list = TocVisitor.getList(tocVisitor);

        // With collection disabled the visitor adds nothing, so a document without a marker gets
        // no block unless alwaysEnabled is set.
        if (list.getFirstChild() != null) {
            document.prependChild(block);
        }
    }

    @Override
    public void configureVisitor(@NonNull MarkwonVisitor.Builder builder) {
        // Renders the block's children, the title heading and the list, as an ordinary block.
        builder.on(TocBlock.class, new SimpleBlockNodeVisitor());
    }

    private static final class BulletSymbols {

        /**
         * Any format other than none, square or diamond, including round, gives the filled circle;
         * a null format would throw in the switch.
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

    private static class TocBlock extends CustomBlock {
    }

    /**
     * Gathers heading text from Text nodes visited inside a heading in range and turns each
     * heading into a link appended to one BulletList.
     */
    private static class TocVisitor extends AbstractVisitor {
        private final BulletList list = new BulletList();
        private final StringBuilder text = new StringBuilder();
        private final String bullet;
        private final int minLevel;
        private final int maxLevel;
        private final boolean enabled;
        /**
         * True only during a heading visit, so Text outside headings is ignored.
         */
        private boolean collecting;

        public TocVisitor(Node parent, String bullet, int minLevel,
                          int maxLevel, final boolean enabled) {
            // Appending the list in the constructor places it under the title inside the block
            // before any entry exists.
            parent.appendChild(list);
            this.bullet = bullet;
            this.minLevel = minLevel;
            // An upper level below the lower one collapses the range, e.g. 3 and 2 become 2 to 2.
            this.maxLevel = Math.max(maxLevel, minLevel);
            this.enabled = enabled;
        }

        static BulletList getList(TocVisitor visitor) {

            return visitor.list;
        }

        @Override
        public void visit(Text node) {
            if (collecting) text.append(node.getLiteral());
        }

        @Override
        public void visit(Heading header) {
            if (enabled) {
                collecting = true;
                try {
                    // The buffer is cleared per heading so each entry holds only that heading's
                    // text.
                    text.setLength(0);
                    int level = header.getLevel();
                    if (level >= minLevel && level <= maxLevel) {
                        visitChildren(header);
                        String padding = "";
                        // Headings at minLevel get no padding; deeper ones get padding built from
                        // "\t\t" with the heading's own level as the count, e.g. level 3 with
                        // minLevel 1 passes 3.
                        if (level > minLevel) {
                            padding = StringUtils.repeat("\t\t", level);
                        }
                        String content = text.toString();
                        if (!content.isEmpty()) {
                            // content must carry the %HEADING% slug suffix added by
                            // HeadingPlugin.processMarkdown; without it substring throws and the catch skips
                            // this heading.
                            String href = HeadingPlugin.toHeadingLink(content, true);

                            Link link = new Link(href, null);
                            Log2.debug("content %s -> link %s ", content, link.getDestination());
                            link.appendChild(new Text(String.format("%s %s %s\n",
                                    padding, bullet,
                                    content.substring(0, content.indexOf("%HEADING%")))));
                            // Links are appended straight to the BulletList, not wrapped in list
                            // items.
                            list.appendChild(link);
                        }
                    } else {
                        // Out-of-range headings are skipped without visiting their children.
                        Log2.warn("skipped heading level::%s", level);
                    }
                } catch (Exception e) {
                    Log2.error(e);
                } finally {
                    // Cleared even when an entry fails, so later Text nodes outside headings are
                    // not appended to the buffer.
                    collecting = false;
                }
            }
        }
    }
}
