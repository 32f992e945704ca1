/*
 * Base for view holders that keep one root View and register listeners through ListenerRegistry;
 * every lookup helper goes through getView.
 */
package app.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.StringRes;

import org.eu.thedoc.basemodule.common.ListenerRegistry;

public abstract class ViewHolder<ListenerType> extends ListenerRegistry<ListenerType> {

    /**
     * Null until setView is called; before that, findView, getContext2 and getString2 throw a
     * NullPointerException.
     */
    private View view;

    public <T extends View> T findView(int id) {
        return getView().findViewById(id);
    }

    protected Context getContext2() {
        return getView().getContext();
    }

    public View getView() {
        return view;
    }

    protected String getString2(@StringRes int resId) {
        return getContext2().getString(resId);
    }

    protected void setView(View view) {
        this.view = view;
    }

}
