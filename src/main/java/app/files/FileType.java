/*
 * Lists the file types the app handles, each pairing a MIME type, an extension without the dot and
 * an int id taken from PluralsIds, or 0. Several constants share a MIME type (for example
 * "application/octet-stream" or "text/plain") or an extension ("csv", "json"), so neither value
 * alone identifies a constant.
 */
package app.files;

import app.resources3.PluralsIds;

public enum FileType {
    BIBTEX("text/x-bibtex", "bib", 0),
    CSL("application/octet-stream", "csl", PluralsIds.plurals2),
    CSV("text/csv", "csv", PluralsIds.plurals2),
    CSV_LONG("text/comma-separated-values", "csv", PluralsIds.plurals2),
    DIFF("application/*", "diff", PluralsIds.plurals2),
    FONT("font/ttf", "ttf", PluralsIds.plurals2),
    HTML("text/html", "html", PluralsIds.plurals2),
    /**
     * Wildcard MIME type with an empty extension, so it matches a whole family of images rather
     * than one suffix.
     */
    IMAGE("image/*", "", 0),
    JSON("application/json", "json", PluralsIds.plurals2),
    JSON_OCTET_STREAM("application/octet-stream", "json", PluralsIds.plurals2),
    LOG("text/plain", "log", PluralsIds.plurals2),
    LXP("application/octet-stream", "lxp", PluralsIds.plurals3),
    MARKDOWN("text/md", "md", PluralsIds.plurals2),
    PDF("application/pdf", "pdf", PluralsIds.plurals1),
    PNG("image/png", "png", 0),
    SSH("application/x-pem-file", "pem", PluralsIds.plurals2),
    TRASH_INFO("text/plain", "trashinfo", PluralsIds.plurals2),
    ZIP("application/zip", "zip", PluralsIds.plurals3);

    public final String mime;
    public final String extension;
    /**
     * Holds whatever int was passed as the third constructor argument; BIBTEX, IMAGE and PNG pass
     * 0.
     */
    public final int drawable;

    FileType(String mime, String extension, int drawable) {
        this.mime = mime;
        this.extension = extension;
        this.drawable = drawable;
    }
}
