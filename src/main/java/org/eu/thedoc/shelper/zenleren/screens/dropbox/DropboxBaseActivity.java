/*
 * Base for Dropbox screens: keeps the Dropbox credential in a "dropbox" preference store, passes
 * it to DropboxSession on every resume and then calls the subclass's loadData. A credential comes
 * either from the stored JSON or, when none is stored, from the result of the OAuth PKCE flow that
 * startAuthorization launches. logout clears the stored fields and local sync metadata, then
 * revokes the session on the I/O executor.
 */
package org.eu.thedoc.shelper.zenleren.screens.dropbox;

import org.eu.thedoc.shelper.zenleren.R;

import android.content.Context;
import android.os.Bundle;

import app.base.BaseActivity;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;

import dropbox.DropboxConfig;
import dropbox.DropboxSession;

import app.sync2.MetadataUtils;

import java.util.Arrays;
import java.util.List;

import logging.Log2;

import preferences.PrefStore;


import app.files.TaskExecutors;

public abstract class DropboxBaseActivity extends BaseActivity {
    /**
     * Created in onCreate; every other method here depends on it.
     */
    private PrefStore prefs;

    private void storeCredential(DbxCredential credential) {
        DropboxSession.storeCredential(credential);
        // Runs after the session holds the credential, so loadData can build a client from it.
        loadData();
    }

    private void onLoggedOut() {
        showInfo("logged out successfully");
    }

    private void revokeSession() {
        try {
            DropboxSession.clearCredential();
            // Revocation runs on the I/O executor (see logout); only the success message is posted
            // back to the main executor.
            TaskExecutors.getInstance().getMainExecutor().execute(() -> onLoggedOut());
        } catch (DbxException e) {
            Log2.error(e);
        }
    }

    protected static void startAuthorization(Context context) {
        String clientId = context.getString(R.string.dropboxAppKey);
        // Scopes requested for the token; the client id is the app key from resources.
        List scopeList = Arrays.asList("account_info.read","files.metadata.write","files.metadata.read","files.content.write","files.content.read","file_requests.write","file_requests.read");
        Auth.startOAuth2PKCE(context, clientId, DropboxConfig.getRequestConfig(), scopeList);
    }

    protected abstract void loadData();

    protected void clearStoredCredentials() {
        // Empty strings mark the fields as cleared. isLoggedIn looks only at "credential". The
        // SDK's last sign-in result is dropped too, or onResume would sign in with it again.
        prefs.putString("credential", "");
        prefs.putString("user-id", "");
        prefs.putString("access-token", "");
        AuthActivity.result = null;
    }

    protected boolean isLoggedIn() {
        // Logged in means only that a non-empty credential string is stored; the session and user
        // id are not checked.
        return !prefs.getString("credential", "").isEmpty();
    }

    protected void logout() {
        clearStoredCredentials();
        // Local sync metadata goes with the credential, and the menu is rebuilt so items depending
        // on isLoggedIn update.
        MetadataUtils.deleteMetadata(this);
        invalidateOptionsMenu();
        TaskExecutors executors = TaskExecutors.getInstance();
        // The network revocation is kept off the main thread.
        executors.getIoExecutor().execute(() -> revokeSession());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PrefStore(this, "dropbox");
    }

    @Override
    protected void onResume() {
        super.onResume();
        String credentialData = prefs.getString("credential", "");
        DbxCredential credential;
        if (credentialData.isEmpty()) {
            // With nothing stored, this picks up the credential from a just-finished sign-in; it
            // is saved in string form so later resumes take the stored branch instead.
            credential = Auth.getDbxCredential();
            if (credential != null) {
                prefs.putString("credential", credential.toString());
                storeCredential(credential);
            } else {
                Log2.w("Couldn't get auth credential");
            }
        } else {
            try {
                credential = DbxCredential.Reader.readFully(credentialData);
                storeCredential(credential);
            } catch (JsonReadException e) {
                Log2.w("Credential data corrupted: %s", e.getMessage());
                // A corrupt value is cleared, so the next resume falls back to the sign-in result.
                prefs.putString("credential", "");
                showInfo("Error: Stored credential corrupted. Try again.");
            }
        }

        String uid = Auth.getUid();
        String storedUserId = prefs.getString("user-id", "");
        // The user id is written only when the SDK reports one that differs from the stored value.
        if (uid != null && !uid.equals(storedUserId)) {
            prefs.putString("user-id", uid);
        }
    }
}
