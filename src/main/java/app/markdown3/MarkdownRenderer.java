package app.markdown3;

import autolink.AutolinkExtension;

import com.vladsch.flexmark.util.ast.Document;
import com.vladsch.flexmark.util.ast.TextCollectingVisitor;

import ext.Extension;

import java.util.Arrays;
import java.util.List;

import options.ParserOptions;

import parser.MarkdownParser;
import parser.ParserProfile;

import strikethrough.StrikethroughExtension;

import tables.TablesExtension;

import tasklist.TaskListExtension;

import wikilink.WikiLinkExtension;

public class MarkdownRenderer {
  // Not passed to the parser in renderMarkdown.
  private static final List<Extension> extensions = Arrays.asList(
      TablesExtension.create(),
      StrikethroughExtension.create(),
      AutolinkExtension.create(),
      TaskListExtension.create(),
      WikiLinkExtension.create());

  /**
   * Parses with the MARKDOWN profile and returns only the document's collected plain text, so
   * markup is dropped rather than rendered.
   */
  public static String renderMarkdown(String content) {
    ParserOptions options = new ParserOptions();
    options.applyProfile(ParserProfile.MARKDOWN);
    Document doc = MarkdownParser.builder(options).build().parse(content);
    // Empty content yields an empty document and so empty text.
    return new TextCollectingVisitor().collectAndGetText(doc);
  }
}
