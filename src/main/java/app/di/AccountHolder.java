package app.di;

import app.base.BaseActivity;

/**
 * Holds the activity that ServiceLocator resolves all activity-bound dependencies from.
 */
public class AccountHolder {

    private final BaseActivity account;

    public AccountHolder(BaseActivity activity) {
        this.account = activity;
    }

    public BaseActivity getAccount() {
        return account;
    }
}
