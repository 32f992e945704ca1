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

import e7.h_2;

import markdown.spans.CenterAlignPlugin;
import markdown.spans.ColorSpanPlugin;
import markdown.spans.MarkPlugin;
import markdown.spans.SpoilerPlugin;
import markdown.spans.StrikethroughPlugin;

import app.formatting.MathTextFormatter;

import app.spoiler.SpoilerTextPlugin;

import app.markdown2.HeadingPlugin;
import app.markdown2.TableOfContentsPlugin;

import h6.e;
import h6.i_2;

import ig.TaskListPlugin;

import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import org.eu.thedoc.markdown.models.MarkdownStyle;

import app.files.StringUtils;
import app.files.TextPatterns;

import z6.l_2;

/**
 * Builds one rendering instance from subclass settings and reuses it until a setting or the theme
 * changes.
 */
public abstract class MarkdownRenderer implements ClickableLinkPlugin.SpanClickListener {
    protected final Context context;
    private final h_2 parser;
    protected boolean linkifyEnabled = false;
    protected boolean htmlEnabled = true;
    protected boolean taskListEnabled = true;
    protected boolean forceRecreate = false;
    protected boolean linksDisabled = false;
    protected boolean tablesEnabled = false;
    protected MarkdownCallbacks linkListener;
    private BiConsumer<Integer, Boolean> taskToggleListener;
    private MarkdownStyle theme;
    private MarkdownStyle lastTheme;
    private String themeName;
    private l6.c_2 markwon;
    private e instance;
    private int minHeadingLevel = 1;
    private int maxHeadingLevel = 6;
    private int fontSize;

    public MarkdownRenderer(Context context2) {
        this.context = context2;
        // The parser is created once and shared by every rebuild.
        this.parser = new h_2(new CodeGrammarLocator());
    }

    public static void dispatchTaskToggle(MarkdownRenderer markdownRenderer, Integer num, Boolean bool) {
        markdownRenderer.notifyTaskToggle(num, bool);
    }

    /**
     * Null or empty input gives "". Each %HEADING% pair and its text is removed lazily and only
     * within one line, for example "a%HEADING%x%HEADING%b" becomes "ab".
     */
    public static String stripHeadings(String content) {
        if (StringUtils.isEmpty(content))
            return "";
        final String s = app.markdown3.MarkdownProcessor.renderMarkdown(content);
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

    protected abstract Iterable<? extends i_2> getPlugins();

    protected abstract boolean isInvalid();

    protected abstract boolean isLinkifyAllowed();

    protected abstract void onThemeChanged();

    protected abstract void onBeforeBuild();

    public abstract MovementMethod getMovementMethod();

    /**
     * A minimal instance that does not depend on any theme; a new one is built on every call.
     */
    public static e createMarkwon(Context context2) {
        final e.a_2 l = e.a(context2);
        l.c(CompactLineHeightSpan.CompactLineHeightPlugin.create());
        l.c(SoftBreakPlugin.create(true));
        l.c(a7.a_2.n(3));
        return l.build();
    }

    private i_2 createTaskPlugin() {
        return new TaskListPlugin(new TaskToggleAdapter(this));
    }

    private void configurePlugins(r6.e builder) {
        builder.m(ColorSpanPlugin.create(theme));
        builder.m(MarkPlugin.create(theme));
        builder.m(StrikethroughPlugin.create());
        builder.m(SpoilerPlugin.create(theme.getSpoiler()));
        builder.m(CenterAlignPlugin.create());
    }

    /**
     * Without a listener the toggle is logged and lost.
     */
    private void notifyTaskToggle(Integer pos, Boolean isChecked) {
        if (taskToggleListener != null) {
            taskToggleListener.accept(pos, isChecked);
        } else {
            Log2.warn("mTaskToggleListener null");
        }
    }

    /**
     * Doesn't rebuild by itself; the new theme takes effect on the next buildConfiguration.
     * recreate stays in force until the next setTheme and suppresses onThemeChanged.
     */
    public void setTheme(MarkdownStyle markdownStyle, boolean recreate) {
        Log2.debug("setTheme %s", markdownStyle.getName());
        this.theme = markdownStyle;
        this.themeName = markdownStyle.getName();
        this.forceRecreate = recreate;
    }

    /**
     * Created on the first call and reused afterwards, so it keeps the configuration built at that
     * time.
     */
    public l6.c_2 getMarkwon() {
        if (markwon == null) {
            markwon = l6.c_2.a(
                            buildConfiguration())
                    .c(new CodeEditHandler())
                    .c(new LinkEditHandler())
                    .c(new m6.a_2())
                    .c(new StrikethroughEditHandler())
                    .c(new m6.b_2())
                    .a();
        }
        return markwon;
    }

    @Override
    public void onLinkClicked(String link) {
        if (linkListener != null)
            linkListener.onFocus(link);
    }

    public e buildConfiguration() {
        final int maxHeadingLevel = getMaxHeadingLevel();
        final int minHeadingLevel = getMinHeadingLevel();
        final int fontSize = getFontSize();
        final boolean htmlEnabled = isHtmlEnabled();
        // theme name changed without an explicit recreate request
        final boolean invalidate = !forceRecreate
                && !getThemeName().equals(themeName);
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

        if (instance == null || recreate) {
            Log2.debug("create-instance");
            // Stored before building so that the next call compares against the values of this
            // build.
            this.htmlEnabled = htmlEnabled;
            this.linkifyEnabled = linkifyEnabled;
            this.taskListEnabled = taskListEnabled;
            this.tablesEnabled = tablesEnabled;
            this.minHeadingLevel = minHeadingLevel;
            this.maxHeadingLevel = maxHeadingLevel;
            this.fontSize = fontSize;
            onBeforeBuild();
            // onThemeChanged runs only for a theme name change without a forced recreate, and
            // always after onBeforeBuild.
            if (invalidate) {
                onThemeChanged();
            }
            // The theme is compared against this on the next call to decide on a rebuild.
            lastTheme = new MarkdownStyle(theme);
            Log2.debug("theme %s", theme.getName());
            final e.a_2 builder = e.a(context);
            builder.c(TypefacePlugin.create(theme));
            builder.c(CompactLineHeightSpan.CompactLineHeightPlugin.create());
            builder.c(MathTextFormatter.create());
            // Subclass plugins go after the typeface, line height and math plugins and before
            // everything added below.
            builder.b(getPlugins());
            builder.c(SoftBreakPlugin.create(htmlEnabled));
            builder.c(a7.a_2.n(3));
            builder.c(x6.b_2.l(context
                    , yf.AppPreferences.of(context).getImageConfig()));
            builder.c(ImagePlugin.create());
            builder.c(p6.b_2.l(context));
            builder.c(r6.e.o(this::configurePlugins));
            builder.c(l_2.l());
            builder.c(o6.a_2.l());
            builder.c(q6.c_2.l(context));
            // Task toggles route through TaskToggleAdapter to notifyTaskToggle.
            builder.c(createTaskPlugin());
            builder.c(ColorHighlighter.create(theme.getHighlight()
                    , theme.getHighlightForeground()));
            builder.c(HeadingPlugin.create());
            builder.c(TableOfContentsPlugin.create(getContent()
                    , minHeadingLevel, maxHeadingLevel, linkifyEnabled));
            builder.c(HeadingLinkConverter.create());
            builder.c(MarkdownImageLoader.create(context, theme).loadImage(fontSize));
            // The LaTeX plugin follows the tables setting.
            if (tablesEnabled)
                builder.c(LatexPlugin.create());
            builder.c(LinkSyntaxHidingPlugin.create(theme.isShowLinkBrackets()));
            builder.c(SpoilerTextPlugin.create(theme.getSpoiler()));
            builder.c(FootnotePlugin.create());
            builder.c(SuperscriptPlugin.create());
            builder.c(SubscriptPlugin.create());
            builder.c(CommentRemovalPlugin.create());
            builder.c(ClickableLinkPlugin.create(context, this));
            builder.c(WikiLinkPlugin.create());
            builder.c(BasicHighlightPlugin.create());
            builder.c(ColorPlugin.create(theme));
            builder.c(AutoLinkPlugin.create(
                    TextPatterns.MarkdownPattern.MARKDOWN_LINK.pattern
                    , TextPatterns.MarkdownPattern.LINK.pattern
                    , TextPatterns.MarkdownPattern.TAGS_EXTENDED.pattern
                    , TextPatterns.MarkdownPattern.TAGS_EXTENDED_WITH_SPACE.pattern
                    , TextPatterns.MarkdownPattern.AUTHOR_EXTENDED.pattern
            ));
            builder.c(b7.a_2.l(getMovementMethod()));
            if (taskListEnabled)
                builder.c(c7.h_2.l(parser, c7.e.j()));
            builder.c(new TextViewLayoutPlugin());
            if (isAsyncEnabled())
                builder.a(h6.p_2.e(Executors.newCachedThreadPool()));
            // A spannable buffer lets spans be added or changed after the text is set.
            builder.d(TextView.BufferType.SPANNABLE);
            builder.e(true);
            instance = builder.build();
        }
        return instance;
    }

    public void setLinkListener(MarkdownCallbacks linkListener) {
        Log2.info("setLinkListener");
        this.linkListener = linkListener;
    }

    /**
     * Never forces a recreate, so a change of theme name triggers onThemeChanged.
     */
    public void applyTheme(MarkdownStyle theme) {
        setTheme(theme, false);
    }
}
