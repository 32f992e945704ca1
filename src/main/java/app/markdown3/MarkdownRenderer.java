/*
 * Parses Markdown text with flexmark and flattens the resulting syntax tree into plain text,
 * dropping all markup. The static extension list sits beside the parser setup as a ready-made set
 * of table, strikethrough, autolink, task list and wiki link support.
 */
package app.markdown3;

import com.vladsch.flexmark.ext.autolink.AutolinkExtension;

import com.vladsch.flexmark.util.ast.Document;
import com.vladsch.flexmark.util.ast.TextCollectingVisitor;

import com.vladsch.flexmark.util.misc.Extension;

import java.util.Arrays;
import java.util.List;

import com.vladsch.flexmark.util.data.MutableDataSet;

import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.parser.ParserEmulationProfile;

import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughExtension;

import com.vladsch.flexmark.ext.tables.TablesExtension;

import com.vladsch.flexmark.ext.gfm.tasklist.TaskListExtension;

import com.vladsch.flexmark.ext.wikilink.WikiLinkExtension;

public class MarkdownRenderer {
  // Not passed to the parser in renderMarkdown.
  private static final List<Extension> extensions = Arrays.asList(
      TablesExtension.create(),
      StrikethroughExtension.create(),
      AutolinkExtension.create(),
      TaskListExtension.create(),
      WikiLinkExtension.create());

  public static String renderMarkdown(String content) {
    MutableDataSet options = new MutableDataSet();
    // Copies the options of flexmark's MARKDOWN emulation profile into the set before the parser
    // is built from it.
    options.setFrom(ParserEmulationProfile.MARKDOWN);
    Document doc = Parser.builder(options).build().parse(content);
    // TextCollectingVisitor walks the parsed document and joins its text, so the result is plain
    // text rather than HTML.
    return new TextCollectingVisitor().collectAndGetText(doc);
  }
}
