/*
 * Abstract base that builds a Markwon renderer from settings supplied by subclasses and from the
 * MarkdownStyle stored by setTheme, then caches it until something changes. buildConfiguration
 * reads every abstract getter and compares the values with fields recorded at the last build. Only
 * on the first call or on a difference does it record the new values, call onBeforeBuild and
 * assemble the plugin chain. getEditor layers a MarkwonEditor on top of that instance. Task
 * checkbox toggles return through TaskToggleAdapter to notifyTaskToggle, and link clicks arrive in
 * onLinkClicked and go to the MarkdownCallbacks listener.
 */
package markdown.view;

import android.content.Context;
import android.text.method.MovementMethod;
import android.widget.TextView;

import logging.Log2;

import app.markdown.ClickableLinkPlugin;
import app.markdown.ColorHighlighter;
import app.markdown.ColorPlugin;
import app.markdown.CommentRemovalPlugin;
import app.markdown.CompactLineHeightSpan;
import app.markdown.FootnotePlugin;
import app.markdown.HeadingLinkConverter;
import app.markdown.LatexPlugin;
import app.markdown.LinkSyntaxHidingPlugin;
import app.markdown.MarkdownCallbacks;
import app.markdown.MarkdownImageLoader;
import app.markdown.SoftBreakPlugin;
import app.markdown.SubscriptPlugin;
import app.markdown.SuperscriptPlugin;
import app.markdown.BasicHighlightPlugin;
import app.markdown.TypefacePlugin;
import app.markdown.WikiLinkPlugin;
import app.markdown.ImagePlugin;
import app.markdown.AutoLinkPlugin;
import app.markdown.TextViewLayoutPlugin;

import dg.CodeEditHandler;
import dg.LinkEditHandler;
import dg.StrikethroughEditHandler;

import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.PrecomputedTextSetterCompat;
import io.noties.markwon.editor.MarkwonEditor;
import io.noties.markwon.editor.handler.EmphasisEditHandler;
import io.noties.markwon.editor.handler.StrongEmphasisEditHandler;
import io.noties.markwon.ext.tables.TablePlugin;
import io.noties.markwon.html.HtmlPlugin;
import io.noties.markwon.image.coil.CoilImagesPlugin;
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin;
import io.noties.markwon.linkify.LinkifyPlugin;
import io.noties.markwon.movement.MovementMethodPlugin;
import io.noties.markwon.syntax.Prism4jThemeDefault;
import io.noties.markwon.syntax.SyntaxHighlightPlugin;
import io.noties.prism4j.Prism4j;
import io.noties.prism4j.annotations.PrismBundle;

import markdown.spans.CenterAlignPlugin;
import markdown.spans.ColorSpanPlugin;
import markdown.spans.MarkPlugin;
import markdown.spans.SpoilerPlugin;
import markdown.spans.StrikethroughPlugin;

import app.formatting.MathTextFormatter;


import app.markdown2.HeadingPlugin;
import app.markdown2.TableOfContentsPlugin;


import ig.TaskListPlugin;

import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import org.eu.thedoc.markdown.models.MarkdownStyle;

import app.files.StringUtils;
import app.files.TextPatterns;

import yf.AppPreferences;

/**
 * The annotation makes Prism4j generate CodeGrammarLocator with grammars for only these languages;
 * the constructor wraps that locator in the parser used for syntax highlighting.
 */
@PrismBundle(include = {"clike", "c", "cpp", "csharp", "css", "go", "java", "javascript", "json",
        "kotlin", "markup", "python", "sql", "swift", "yaml"}, grammarLocatorClassName = ".CodeGrammarLocator")
public abstract class MarkdownRenderer implements ClickableLinkPlugin.SpanClickListener {
    protected final Context context;
    private final Prism4j parser;
    // These flags, together with the heading levels and fontSize, record what the cached instance
    // was built with. buildConfiguration compares fresh getter results against them.
    protected boolean linkifyEnabled = false;
    protected boolean htmlEnabled = true;
    protected boolean taskListEnabled = true;
    // Set by setTheme. It only suppresses the theme-name check in buildConfiguration and does not
    // force a rebuild by itself.
    protected boolean forceRecreate = false;
    protected boolean linksDisabled = false;
    protected boolean tablesEnabled = false;
    protected MarkdownCallbacks linkListener;
    private BiConsumer<Integer, Boolean> taskToggleListener;
    private MarkdownStyle theme;
    // MarkdownStyle constructed from theme at the last build; when theme no longer equals it, a
    // rebuild follows.
    private MarkdownStyle lastTheme;
    private String themeName;
    private MarkwonEditor editor;
    private Markwon instance;
    private int minHeadingLevel = 1;
    private int maxHeadingLevel = 6;
    private int fontSize;

    public MarkdownRenderer(Context context) {
        this.context = context;
        this.parser = new Prism4j(new CodeGrammarLocator());
    }

    // Static entry point that TaskToggleAdapter uses to reach the private notifyTaskToggle.
    public static void dispatchTaskToggle(MarkdownRenderer renderer, Integer position, Boolean checked) {
        renderer.notifyTaskToggle(position, checked);
    }

    // Renders content with the renderer in app.markdown3, then deletes each non-greedy run from
    // one %HEADING% marker to the next. For example, "a%HEADING%Title%HEADING%b" becomes "ab". The
    // dot does not match line breaks, so a marker pair split across lines is left in place. Input
    // that StringUtils.isEmpty accepts returns an empty string without rendering.
    public static String stripHeadings(String content) {
        if (StringUtils.isEmpty(content))
            return "";
        final String s = app.markdown3.MarkdownRenderer.renderMarkdown(content);
        return s.replaceAll(String.format("%1$s.*?%1$s",
                "%HEADING%"), "");
    }

    protected abstract boolean isHtmlEnabled();

    protected abstract boolean isTaskListEnabled();

    protected abstract boolean isTablesEnabled();

    protected abstract int getFontSize();

    protected abstract boolean isAsyncEnabled();

    protected abstract String getContent();

    protected abstract String getThemeName();

    protected abstract int getMaxHeadingLevel();

    protected abstract int getMinHeadingLevel();

    protected abstract Iterable<? extends MarkwonPlugin> getPlugins();

    protected abstract boolean isInvalid();

    protected abstract boolean isLinkifyAllowed();

    protected abstract void onThemeChanged();

    protected abstract void onBeforeBuild();

    public abstract MovementMethod getMovementMethod();

    // Minimal static builder that needs no theme and no subclass settings.
    public static Markwon createMarkwon(Context context) {
        final Markwon.Builder builder = Markwon.builder(context);
        builder.usePlugin(CompactLineHeightSpan.CompactLineHeightPlugin.create());
        builder.usePlugin(SoftBreakPlugin.create(true));
        builder.usePlugin(LinkifyPlugin.create(3));
        return builder.build();
    }

    private MarkwonPlugin createTaskPlugin() {
        return new TaskListPlugin(new TaskToggleAdapter(this));
    }

    private void configurePlugins(HtmlPlugin builder) {
        builder.addHandler(ColorSpanPlugin.create(theme));
        builder.addHandler(MarkPlugin.create(theme));
        builder.addHandler(StrikethroughPlugin.create());
        builder.addHandler(SpoilerPlugin.create(theme.getSpoiler()));
        builder.addHandler(CenterAlignPlugin.create());
    }

    // A toggle that arrives with no listener set is dropped with a warning.
    private void notifyTaskToggle(Integer pos, Boolean isChecked) {
        if (taskToggleListener != null) {
            taskToggleListener.accept(pos, isChecked);
        } else {
            Log2.warn("mTaskToggleListener null");
        }
    }

    // Only records the style. Nothing is rebuilt until the next buildConfiguration call, which
    // detects the change through the lastTheme and theme-name checks.
    public void setTheme(MarkdownStyle markdownStyle, boolean recreate) {
        Log2.debug("setTheme %s", markdownStyle.getName());
        this.theme = markdownStyle;
        this.themeName = markdownStyle.getName();
        this.forceRecreate = recreate;
    }

    // Built once from buildConfiguration on the first call and returned unchanged afterwards;
    // later rebuilds of the Markwon instance do not replace it.
    public MarkwonEditor getEditor() {
        if (editor == null) {
            editor = MarkwonEditor.builder(
                            buildConfiguration())
                    .useEditHandler(new CodeEditHandler())
                    .useEditHandler(new LinkEditHandler())
                    .useEditHandler(new EmphasisEditHandler())
                    .useEditHandler(new StrikethroughEditHandler())
                    .useEditHandler(new StrongEmphasisEditHandler())
                    .build();
        }
        return editor;
    }

    @Override
    public void onLinkClicked(String link) {
        if (linkListener != null)
            linkListener.onFocus(link);
    }

    // Must run after setTheme, because the rebuild path dereferences theme; getThemeName must not
    // return null. Returns the cached instance unless this is the first call or a check below
    // finds a change.
    public Markwon buildConfiguration() {
        final int maxHeadingLevel = getMaxHeadingLevel();
        final int minHeadingLevel = getMinHeadingLevel();
        final int fontSize = getFontSize();
        final boolean htmlEnabled = isHtmlEnabled();
        // theme name changed without an explicit recreate request
        final boolean invalidate = !forceRecreate
                && !getThemeName().equals(themeName);
        // linksDisabled overrides the subclass: linkify is on only when links are not disabled and
        // isLinkifyAllowed also agrees.
        final boolean linkifyEnabled =
                !linksDisabled && isLinkifyAllowed();
        final boolean taskListEnabled = isTaskListEnabled();
        final boolean tablesEnabled = isTablesEnabled();
        // rebuild only when the theme or a rendering option differs from the last build
        final boolean recreate = theme == null
                || !theme.equals(lastTheme)
                || taskListEnabled != this.taskListEnabled
                || tablesEnabled != this.tablesEnabled
                || fontSize != this.fontSize
                || linkifyEnabled != this.linkifyEnabled
                || minHeadingLevel != this.minHeadingLevel
                || maxHeadingLevel != this.maxHeadingLevel
                || htmlEnabled != this.htmlEnabled || isInvalid()
                || invalidate;

        // The new values are stored before building, so the next call compares against what this
        // instance was built from.
        if (instance == null || recreate) {
            Log2.debug("create-instance");
            this.htmlEnabled = htmlEnabled;
            this.linkifyEnabled = linkifyEnabled;
            this.taskListEnabled = taskListEnabled;
            this.tablesEnabled = tablesEnabled;
            this.minHeadingLevel = minHeadingLevel;
            this.maxHeadingLevel = maxHeadingLevel;
            this.fontSize = fontSize;
            onBeforeBuild();
            // onThemeChanged runs only on a name mismatch. For example, after setTheme with a
            // style named Dark and recreate false, a getThemeName of Light sets invalidate,
            // forcing a rebuild and this call. With recreate true, the call is skipped even though
            // the names differ.
            if (invalidate) {
                onThemeChanged();
            }
            // The next call's equals check compares theme against this newly constructed style.
            lastTheme = new MarkdownStyle(theme);
            Log2.debug("theme %s", theme.getName());
            final Markwon.Builder builder = Markwon.builder(context);
            builder.usePlugin(TypefacePlugin.create(theme));
            builder.usePlugin(CompactLineHeightSpan.CompactLineHeightPlugin.create());
            builder.usePlugin(MathTextFormatter.create());
            builder.usePlugins(getPlugins());
            builder.usePlugin(SoftBreakPlugin.create(htmlEnabled));
            builder.usePlugin(LinkifyPlugin.create(3));
            // The image loader choice is read from AppPreferences only here, so changing that
            // preference alone does not trigger a rebuild.
            builder.usePlugin(CoilImagesPlugin.create(context
                    , AppPreferences.of(context).getImageLoader()));
            builder.usePlugin(ImagePlugin.create());
            builder.usePlugin(TablePlugin.create(context));
            builder.usePlugin(HtmlPlugin.create(this::configurePlugins));
            builder.usePlugin(MarkwonInlineParserPlugin.create());
            builder.usePlugin(io.noties.markwon.ext.strikethrough.StrikethroughPlugin.create());
            builder.usePlugin(io.noties.markwon.ext.tasklist.TaskListPlugin.create(context));
            builder.usePlugin(createTaskPlugin());
            builder.usePlugin(ColorHighlighter.create(theme.getHighlight()
                    , theme.getHighlightForeground()));
            builder.usePlugin(HeadingPlugin.create());
            // getContent is read only at build time, so the table of contents reflects the content
            // present at the last rebuild, limited to the heading levels above.
            builder.usePlugin(TableOfContentsPlugin.create(getContent()
                    , minHeadingLevel, maxHeadingLevel, linkifyEnabled));
            builder.usePlugin(HeadingLinkConverter.create());
            builder.usePlugin(MarkdownImageLoader.create(context, theme).createLatexPlugin(fontSize));
            // tablesEnabled gates only LatexPlugin; TablePlugin above is registered on every
            // build.
            if (tablesEnabled)
                builder.usePlugin(LatexPlugin.create());
            builder.usePlugin(LinkSyntaxHidingPlugin.create(theme.isShowLinkBrackets()));
            builder.usePlugin(app.spoiler.SpoilerPlugin.create(theme.getSpoiler()));
            builder.usePlugin(FootnotePlugin.create());
            builder.usePlugin(SuperscriptPlugin.create());
            builder.usePlugin(SubscriptPlugin.create());
            builder.usePlugin(CommentRemovalPlugin.create());
            builder.usePlugin(ClickableLinkPlugin.create(context, this));
            builder.usePlugin(WikiLinkPlugin.create());
            builder.usePlugin(BasicHighlightPlugin.create());
            builder.usePlugin(ColorPlugin.create(theme));
            builder.usePlugin(AutoLinkPlugin.create(
                    TextPatterns.MarkdownPattern.MARKDOWN_LINK.pattern
                    , TextPatterns.MarkdownPattern.LINK.pattern
                    , TextPatterns.MarkdownPattern.TAGS_EXTENDED.pattern
                    , TextPatterns.MarkdownPattern.TAGS_EXTENDED_WITH_SPACE.pattern
                    , TextPatterns.MarkdownPattern.AUTHOR_EXTENDED.pattern
            ));
            builder.usePlugin(MovementMethodPlugin.create(getMovementMethod()));
            // taskListEnabled gates syntax highlighting here, while both task-list plugins above
            // are registered on every build.
            if (taskListEnabled)
                builder.usePlugin(SyntaxHighlightPlugin.create(parser, Prism4jThemeDefault.create()));
            builder.usePlugin(new TextViewLayoutPlugin());
            // Each rebuild with async enabled creates a new cached thread pool, which precomputes
            // text away from the calling thread.
            if (isAsyncEnabled())
                builder.textSetter(PrecomputedTextSetterCompat.create(Executors.newCachedThreadPool()));
            // A spannable buffer lets spans in the TextView's text be changed after it is set.
            // fallbackToRawInputWhenEmpty shows the raw markdown when rendering produces nothing.
            builder.bufferType(TextView.BufferType.SPANNABLE);
            builder.fallbackToRawInputWhenEmpty(true);
            instance = builder.build();
        }
        return instance;
    }

    public void setLinkListener(MarkdownCallbacks linkListener) {
        Log2.info("setLinkListener");
        this.linkListener = linkListener;
    }

    // Same as setTheme with recreate false, so a theme-name mismatch calls onThemeChanged on the
    // next build.
    public void applyTheme(MarkdownStyle theme) {
        setTheme(theme, false);
    }
}
