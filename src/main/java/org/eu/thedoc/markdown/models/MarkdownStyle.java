/*
 * Holds one named set of Markdown display settings, stored as a Room row and read or written by
 * Gson under the capitalised JSON keys. Most settings are strings, sizes are boxed integers, and
 * heading multipliers are a float array that StyleConverter turns into JSON text for its column.
 * Four colour getters replace an empty value with a default and store it, so reading a style can
 * change it, and the copy constructor reads through those getters. equals and hashCode cover the
 * id and every field declared here.
 */
package org.eu.thedoc.markdown.models;

import android.graphics.Color;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import java.util.Objects;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.eu.thedoc.basemodule.common.BaseModel;

import app.files.AndroidUtils;

/**
 * The unique index makes a second row with an existing name break the constraint, so names
 * identify styles.
 */
@Entity(indices = {@Index(value = {"name"}, unique = true)})
@TypeConverters(MarkdownStyle.StyleConverter.class)
public class MarkdownStyle extends BaseModel {
    // The same six values, largest first, as the column default on headingSizeMultipliers.
    public static final float[] DEFAULT_HEADING_SIZES = {2.0f, 1.5f, 1.2f, 1.0f, 0.8f, 0.6f};
    // Each field's SerializedName sets its JSON key, so name is read and written as "Name" and
    // codeBackground as "CodeBackground".
    @Expose
    @SerializedName("Name")
    String name = "";
    @Expose
    @SerializedName("Style")
    String style = "";
    @Expose
    @SerializedName("Heading")
    String heading = "";
    @Expose
    @SerializedName("ThematicBreak")
    String thematicBreak = "";
    @Expose
    @SerializedName("Code")
    String code = "";
    @Expose
    @SerializedName("CodeBackground")
    String codeBackground = "";
    @Expose
    @SerializedName("Spoiler")
    String spoiler = "";
    @Expose
    @SerializedName("BlockQuote")
    String blockQuote = "";
    @Expose
    @SerializedName("ListBullet")
    String listBullet = "";
    @Expose
    @SerializedName("Emphasis")
    String emphasis = "";
    @Expose
    @SerializedName("StrongEmphasis")
    String strongEmphasis = "";
    @Expose
    @SerializedName("Link")
    String link = "";
    @Expose
    @SerializedName("Highlight")
    String highlight = "";
    @Expose
    @SerializedName("HighlightForeground")
    String highlightForeground = "";
    @Expose
    @SerializedName("UnderlinedLinks")
    boolean underlinedLinks = false;
    @Expose
    @SerializedName("ShowLinkBrackets")
    boolean showLinkBrackets = false;
    @Expose
    @SerializedName("TextColor")
    String textColor = "";
    // Boxed sizes keep these initial values, 48, 4, 8 and 4, when a JSON object omits the key,
    // since Gson runs the no-arg constructor first; an explicit JSON null makes them null.
    @Expose
    @SerializedName("BulletWidth")
    Integer bulletWidth = 48;
    @Expose
    @SerializedName("HeadingBreakHeight")
    Integer headingBreakHeight = 4;
    @Expose
    @SerializedName("BlockQuoteWidth")
    Integer blockQuoteWidth = 8;
    @Expose
    @SerializedName("ThematicBreakHeight")
    Integer thematicBreakHeight = 4;
    @Expose
    @SerializedName("CodeFont")
    String codeFont = "";
    @Expose
    @SerializedName("HeadingFont")
    String headingFont = "";
    @Expose
    @SerializedName("EditFont")
    String editFont = "";
    @Expose
    @SerializedName("ViewFont")
    String viewFont = "";

    // The column default fills rows that lack a stored value at the database level; an object from
    // the no-arg constructor still holds null here until one is set.
    @Expose
    @SerializedName("HeadingSizeMultipliers")
    @ColumnInfo(defaultValue = "[2.0,1.5,1.2,1.0,0.8,0.6]")
    float[] headingSizeMultipliers;

    // Room builds rows through this constructor because the copy constructor is marked Ignore.
    public MarkdownStyle() {
    }

    public String getBlockQuote() {
        return blockQuote;
    }

    public Integer getBlockQuoteWidth() {
        return blockQuoteWidth;
    }

    public Integer getBulletWidth() {
        return bulletWidth;
    }

    public String getCode() {
        return code;
    }

    public String getCodeBackground() {
        return codeBackground;
    }

    public String getCodeFont() {
        return codeFont;
    }

    public String getEditFont() {
        return editFont;
    }

    public String getEmphasis() {
        return emphasis;
    }

    public String getHeading() {
        return heading;
    }

    public Integer getHeadingBreakHeight() {
        return headingBreakHeight;
    }

    public float[] getHeadingSizeMultipliers() {
        // Returns the array itself, so changes to it alter this style.
        return headingSizeMultipliers;
    }

    public String getHeadingFont() {
        return headingFont;
    }

    public String getHighlight() {
        // An empty highlight becomes yellow's hex string and is saved in the field, so after the
        // first call equals and hashCode see the new value.
        if (this.highlight.isEmpty()) this.highlight = AndroidUtils.toHexColor(Color.YELLOW);

        return highlight;
    }

    public String getHighlightForeground() {
        // Unlike the other defaulting getters this one also treats null as unset, filling in
        // black.
        if (this.highlightForeground == null || this.highlightForeground.isEmpty())
            this.highlightForeground = AndroidUtils.toHexColor(Color.BLACK);

        return highlightForeground;
    }

    public String getLink() {
        // The default is parsed to a colour int and formatted again, so the stored text is
        // whatever toHexColor produces for it.
        if (this.link.isEmpty()) this.link = AndroidUtils.toHexColor(Color.parseColor("#04A7F0"));

        return link;
    }

    public String getListBullet() {
        return listBullet;
    }

    public String getName() {
        return name;
    }

    public String getSpoiler() {
        // Empty spoiler colour defaults to white and is written back to the field.
        if (this.spoiler.isEmpty()) this.spoiler = AndroidUtils.toHexColor(Color.WHITE);

        return spoiler;
    }

    public String getStrongEmphasis() {
        return strongEmphasis;
    }

    public String getStyle() {
        return style;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getThematicBreak() {
        return thematicBreak;
    }

    public Integer getThematicBreakHeight() {
        return thematicBreakHeight;
    }

    public String getViewFont() {
        return viewFont;
    }

    public boolean isShowLinkBrackets() {
        return showLinkBrackets;
    }

    public boolean isUnderlinedLinks() {
        return underlinedLinks;
    }

    @Ignore
    public MarkdownStyle(MarkdownStyle markup) {
        this.id = markup.getId();
        this.name = markup.getName();
        this.style = markup.getStyle();
        this.heading = markup.getHeading();
        this.thematicBreak = markup.getThematicBreak();
        this.code = markup.getCode();
        this.codeBackground = markup.getCodeBackground();
        this.spoiler = markup.getSpoiler();
        this.blockQuote = markup.getBlockQuote();
        this.listBullet = markup.getListBullet();
        this.emphasis = markup.getEmphasis();
        this.strongEmphasis = markup.getStrongEmphasis();
        this.link = markup.getLink();
        this.highlight = markup.getHighlight();
        this.highlightForeground = markup.getHighlightForeground();
        this.underlinedLinks = markup.isUnderlinedLinks();
        this.showLinkBrackets = markup.isShowLinkBrackets();
        this.textColor = markup.getTextColor();
        this.thematicBreakHeight = markup.getThematicBreakHeight();
        this.headingBreakHeight = markup.getHeadingBreakHeight();
        this.headingSizeMultipliers = markup.getHeadingSizeMultipliers();
        this.bulletWidth = markup.getBulletWidth();
        this.blockQuoteWidth = markup.getBlockQuoteWidth();
        this.codeFont = markup.getCodeFont();
        this.headingFont = markup.getHeadingFont();
        this.editFont = markup.getEditFont();
        this.viewFont = markup.getViewFont();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MarkdownStyle that = (MarkdownStyle) o;
        // Fields are compared directly rather than through the defaulting getters, and the
        // multipliers by content, so two styles holding equal values in separate arrays match.
        return id == that.id && underlinedLinks == that.underlinedLinks && showLinkBrackets == that.showLinkBrackets && Objects.equals(name, that.name) && Objects.equals(style, that.style) && Objects.equals(heading, that.heading) && Objects.equals(thematicBreak, that.thematicBreak) && Objects.equals(code, that.code) && Objects.equals(codeBackground, that.codeBackground) && Objects.equals(spoiler, that.spoiler) && Objects.equals(blockQuote, that.blockQuote) && Objects.equals(listBullet, that.listBullet) && Objects.equals(emphasis, that.emphasis) && Objects.equals(strongEmphasis, that.strongEmphasis) && link.equals(that.link) && Objects.equals(highlight, that.highlight) && Objects.equals(highlightForeground, that.highlightForeground) && Objects.equals(textColor, that.textColor) && Objects.equals(bulletWidth, that.bulletWidth) && Objects.equals(blockQuoteWidth, that.blockQuoteWidth) && Objects.equals(headingBreakHeight, that.headingBreakHeight) && Arrays.equals(headingSizeMultipliers, that.headingSizeMultipliers) && Objects.equals(thematicBreakHeight, that.thematicBreakHeight) && Objects.equals(codeFont, that.codeFont) && Objects.equals(headingFont, that.headingFont) && Objects.equals(editFont, that.editFont) && Objects.equals(viewFont, that.viewFont);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the multipliers by content to agree with Arrays.equals above, and
        // the same fields are used, so equal styles give equal hashes.
        return Objects.hash(id, name, style, heading, thematicBreak, code, codeBackground, spoiler, blockQuote, listBullet, emphasis, strongEmphasis, link, highlight, highlightForeground, underlinedLinks, showLinkBrackets, textColor, headingBreakHeight, Arrays.hashCode(headingSizeMultipliers), thematicBreakHeight, bulletWidth, blockQuoteWidth, codeFont, editFont, headingFont, viewFont);
    }

    // Room uses these because of the TypeConverters annotation on the class, storing the float
    // array as text.
    public static class StyleConverter {
        // Stored as a JSON array, the form of the column default on headingSizeMultipliers.
        @TypeConverter
        public static String floatsToJson(float[] value) {
            // Null stays null in both directions; {2.0f, 1.5f} becomes "[2.0,1.5]" and reads back
            // as the same two values.
            return value == null ? null : new Gson().toJson(value);
        }

        @TypeConverter
        public static float[] jsonToFloats(String value) {
            return value == null ? null : new Gson().fromJson(value, float[].class);
        }
    }
}
