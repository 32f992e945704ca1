/*
 * Dialog callback that, once the user confirms, passes the entry and the lowercased verb to every
 * action listener registered on the list view. Cancel and negative do nothing.
 */
package ui.changelog;

import app.dialog.ConfirmDialogs;
import app.journal.JournalEntry;

class ChangelogConfirmListener implements ConfirmDialogs.ConfirmDialogListener {
    final ChangelogListView listView;
    final JournalEntry entry;
    final String verb;

    ChangelogConfirmListener(ChangelogListView listView, JournalEntry entry, String verb) {
        this.listView = listView;
        this.entry = entry;
        this.verb = verb;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositive() {
        for (final ChangelogView.ActionListener listener : this.listView.getListeners()) {
            // Lowercasing turns a button label such as "Revert" into "revert", the form the
            // fragment's switch matches.
            listener.onAction(entry, verb.toLowerCase());
        }
    }
}
