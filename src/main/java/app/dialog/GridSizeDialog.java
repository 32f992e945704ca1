/*
 * Shows a dialog with two numeric fields side by side, columns prefilled with 3 and rows with 2.
 * On Submit it parses both fields and passes them to the inherited listener as a two-element
 * array, columns first and rows second. If parsing fails, it reports the exception text through
 * onMessage and does not call the listener.
 */
package app.dialog;

import org.eu.thedoc.shelper.zenleren.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;


import app.base.BaseFragment;

public class GridSizeDialog extends BaseFragment<GridSizeDialog.GridSizeListener> {

    public static DialogFragment newInstance() {
        return new GridSizeDialog();
    }

    /**
     * Example: inputs "12" and "4" give {12, 4}. An empty field, or digits too large for an int,
     * makes parseInt throw NumberFormatException, which is caught and sent to onMessage. The
     * dialog and which arguments are not read.
     */
    private void submitSize(AppCompatEditText columnsText, EditText rowsText, DialogInterface dialog, int which){
        try {
            listener.onSizeSelected(new int[]{Integer.parseInt(columnsText.getText().toString()), Integer.parseInt(rowsText.getText().toString())});
        }catch (Exception e){
            onMessage(e.toString());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

        // Set the dialog title
        builder.setTitle("Enter columns and rows");
        builder.setCancelable(true);

        AppCompatEditText editTextColumns = new AppCompatEditText(getContext());
        editTextColumns.setHint("Columns");
        editTextColumns.setText("3");
        editTextColumns.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextColumns.setSingleLine();

        EditText editTextRows = new EditText(getContext());
        editTextRows.setHint("Rows");
        editTextRows.setText("2");
        editTextRows.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextRows.setSingleLine();

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // Both fields share this one params object. Weight 1 with WRAP_CONTENT splits the spare
        // row width evenly between them, and the margins come from dimension resources.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dialogHorizontalMargin);
        params.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dialogTopMargin);
        params.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dialogHorizontalMargin);

        layout.addView(editTextColumns);
        layout.addView(editTextRows);

        // The params are applied after addView. setLayoutParams requests a new layout, so the
        // weights still take effect.
        editTextColumns.setLayoutParams(params);
        editTextRows.setLayoutParams(params);

        builder.setView(layout);

        // Set up the buttons
        builder.setPositiveButton("Submit", (dialog, which) -> {
            submitSize(editTextColumns, editTextRows, dialog, which);
        });


        return builder.create();
    }

    /**
     * Receives {columns, rows}. A typed 0 passes parsing and reaches the listener unchanged.
     */
    public interface GridSizeListener {
        void onSizeSelected(int[] size);
    }
}
