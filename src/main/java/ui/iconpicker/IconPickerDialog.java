/*
 * Dialog fragment that lets the user pick an icon from a grid and reports the choice with the
 * request code given at creation. The grid starts at four columns. After layout, a posted task
 * recomputes the column count from the dialog width, giving each column at least 64 dp. Picking an
 * icon calls the inherited listener with the stored request code and dismisses the dialog.
 */
package ui.iconpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogBuilder;
import app.files.DimensUtils;
import app.icons.IconLayoutIds;
import app.icons.IconSpec;
import app.icons.IconViewIds;
import app.ui.base.BaseDialogFragment;

public class IconPickerDialog extends BaseDialogFragment<IconPickerDialog.IconSelectListener> {

    public static IconPickerDialog newInstance(String requestCode) {
        IconPickerDialog dialog = new IconPickerDialog();
        Bundle args = new Bundle();
        // Kept in the arguments bundle, which fragments restore on recreation, so onIconPicked can
        // still read it.
        args.putString("args-req-code", requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        DialogBuilder builder = new DialogBuilder(requireContext());
        builder.setTitle("Select Icon");

        View view = getLayoutInflater().inflate(IconLayoutIds.iconPickerDialog, null);
        builder.setView(view);

        RecyclerView recyclerView = view.findViewById(IconViewIds.iconList);
        // Four columns serve only until updateSpanCount has a measured width.
        GridLayoutManager grid = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(grid);

        // The adapter's empty request code is replaced in onIconPicked.
        recyclerView.setAdapter(new IconAdapter(getContext(), this::onIconPicked));

        // Measure grid width
        view.post(() -> updateSpanCount(view, grid));

        return builder.create();
    }

    private void onIconPicked(String requestCode, IconSpec icon) {
        // The requestCode parameter is ignored, and the code stored by newInstance is reported
        // instead.
        String code = requireArguments().getString("args-req-code");
        listener.onIconSelected(code, icon);
        dismiss();
    }

    /**
     * Width is zero before layout, and in that case the span count is left unchanged. For example,
     * 1080 px wide with 64 dp equal to 192 px gives 1080 / 192 = 5 columns, truncated.
     */
    private void updateSpanCount(View view, GridLayoutManager grid) {
        int width = view.getWidth();
        if (width > 0) {
            int iconWidth = DimensUtils.dpToPx(getContext(), 64);
            int spanCount = width / iconWidth;
            grid.setSpanCount(spanCount);
        }
    }

    public interface IconSelectListener {
        void onIconSelected(String requestCode, IconSpec spec);
    }
}
