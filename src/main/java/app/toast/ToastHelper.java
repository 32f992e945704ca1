package app.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import app.files.StringUtils;

import app.resources3.DrawableIds;
import app.resources3.LayoutIds;
import app.resources3.ViewIds;

/**
 * Helper to display custom toasts with info or error icons.
 */
public class ToastHelper {
    private final Context context;
    private Toast toast;

    public ToastHelper(Context context) {
        this.context = context;
    }

    /**
     * Shows an information toast with the provided message.
     */
    public void showInfo(String msg) {
        showByType(msg, "info");
    }

    /**
     * Shows a custom toast with the provided icon and message.
     */
    public void showWithIcon(String msg, int drawableId) {
        // Null or empty messages show nothing and leave any current toast alone.
        if (StringUtils.isEmpty(msg)) return;

        if (toast != null) toast.cancel();
        // Cancel any toast still showing so rapid calls replace it instead of queueing behind it.
        // The empty text is a placeholder; the inflated view set below supplies the visible
        // content.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.customToast, null);

        AppCompatImageView imageView = view.findViewById(ViewIds.toastIcon);
        imageView.setImageDrawable(AppCompatResources.getDrawable(context, drawableId));

        TextView textView = view.findViewById(ViewIds.toastText);
        textView.setText(String.format("%s", msg));

        toast.setView(view);
        toast.show();
    }


    /**
     * Shows a custom toast based on type ("info" or "err").
     */
    public void showByType(String msg, String type) {
        int drawable;
        // A null type throws NullPointerException here. Any type other than "err" or "info"
        // silently shows nothing.
        switch (type) {
            case "err":
                drawable = DrawableIds.errorIcon;
                break;
            case "info":
                drawable = DrawableIds.infoIcon;
                break;
            default:
                return;
        }

        showWithIcon(msg, drawable);
    }
}
