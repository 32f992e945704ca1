/*
 * Wraps one BaseActivity, fixed at construction, and hands it back to callers.
 */
package app.di;

import app.base.BaseActivity;

public class AccountHolder {

    private final BaseActivity activity;

    public AccountHolder(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseActivity getActivity() {
        return activity;
    }
}
