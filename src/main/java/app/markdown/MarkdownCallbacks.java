/*
 * Callback contract with one handler for each action on a URI, each receiving that URI as a
 * string.
 */
package app.markdown;

public interface MarkdownCallbacks {
    void onFocus(String uri);

    void onJump(String uri);

    void onShare(String uri);

    void onCopy(String uri);

    void onPaste(String uri);

    void onView(String uri);

    void onOpen(String uri);

    void onEdit(String uri);
}
