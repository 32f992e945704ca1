/*
 * An immutable pair of a label string and a drawable resource id, read back unchanged through its
 * two getters.
 */
package items;

/**
 * One button of the editor's markdown toolbar: its label, which QuestionEditView.onClick
 * dispatches on, and its icon.
 */
public class FormatType {
    private final String description;
    private final int iconResId;

    public FormatType(String description, int iconResId) {
        this.description = description;
        this.iconResId = iconResId;
    }

    public String getDescription() {
        return description;
    }

    public int getIconResId() {
        return iconResId;
    }
}
