/*
 * Describes one attached item for Gson: title, content, last-modified time, a URI kept as a string
 * and a size, with value equality over all five.
 */
package app.document;

import android.net.Uri;

import java.util.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attachment {
    /**
     * When Gson is built to require Expose, only title and content are written and read; the other
     * fields rely on their serialized names alone.
     */
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("content")
    private String content;
    @SerializedName("last-modified")
    private long lastModified;
    @SerializedName("uri")
    private String uri;
    @SerializedName("size")
    private long size;

    public String getTitle() {
        return title;
    }

    /**
     * The URI is stored as text and parsed again on every call, so each call returns a fresh Uri.
     */
    public Uri getUri() {
        return Uri.parse(uri);
    }

    public void setContent(String value) {
        content = value;
    }

    public void setLastModified(long value) {
        lastModified = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attachment that = (Attachment) o;

        // hashCode uses the same five fields, so equal attachments always hash alike.
        return lastModified == that.lastModified &&
                size == that.size &&
                Objects.equals(title, that.title) &&
                Objects.equals(content, that.content) &&
                Objects.equals(uri, that.uri);
    }

    /**
     * The Uri is kept in its string form, and a null value throws on toString.
     */
    public void setUri(Uri value) {
        uri = value.toString();

    }

    @Override
    public int hashCode() {

        return Objects.hash(title, content, lastModified, uri, size);
    }
}
