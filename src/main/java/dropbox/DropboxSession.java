/*
 * Keeps a single Dropbox client for the process: storing a credential replaces it, and clearing
 * forgets it and revokes its token.
 */
package dropbox;

import com.dropbox.core.DbxException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the client built from the signed-in credential, for the whole process.
 */
public class DropboxSession {

    /**
     * Volatile, so a client stored or cleared on one thread is seen by the next getClient on any
     * other.
     */
    private static volatile DbxClientV2 client;

    public static void storeCredential(DbxCredential credential) {
        // Built with DropboxConfig's request config, so the address override applies to every call
        // this client makes.
        client = new DbxClientV2(DropboxConfig.getRequestConfig(), credential);
    }

    public static DbxClientV2 getClient() {
        return client;
    }

    /**
     * Forgets the client, then revokes its token on the server.
     */
    public static void clearCredential() throws DbxException {
        DbxClientV2 signedIn = client;
        // The client is forgotten before the revoke, so it stays cleared even if tokenRevoke
        // throws DbxException, which then reaches the caller.
        client = null;
        if (signedIn != null) {
            signedIn.auth().tokenRevoke();
        }
    }
}
