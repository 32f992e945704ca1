/*
 * Builds the request configuration that every Dropbox client in the app is created with. A
 * non-empty "dropbox.address" system property swaps in a requestor that keeps each request's path
 * and query but sends it to that base instead. With the property unset or empty, the SDK's default
 * requestor is used and requests go to Dropbox.
 */
package dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * How the Dropbox SDK is reached. The setting "dropbox.address" (a system property holding a base
 * address such as http://localhost:8080, e.g. the stand-in server of a test run) takes the place of
 * Dropbox's api and content hosts; without it the SDK talks to Dropbox itself.
 */
public class DropboxConfig {

    public static DbxRequestConfig getRequestConfig() {
        // The identifier names this app to the SDK; every config built here carries the same one.
        DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("org.eu.thedoc.shelper.zenleren");
        String address = System.getProperty("dropbox.address", "");
        // The empty default means an unset property and an empty one both keep the SDK's normal
        // transport.
        if (!address.isEmpty()) {
            builder.withHttpRequestor(new AddressRequestor(address));
        }
        return builder.build();
    }

    /**
     * Sends each request the SDK builds for a Dropbox host to the same path at the address.
     */
    private static class AddressRequestor extends StandardHttpRequestor {
        private final String address;

        AddressRequestor(String address) {
            super(Config.DEFAULT_INSTANCE);
            this.address = address;
        }

        @Override
        protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
            // getFile returns the path plus any query, so a request for path
            // "/2/files/list_folder" with query "?a=1" goes to the address followed by
            // "/2/files/list_folder?a=1"; an address that ends in a slash would give a double
            // slash.
            return super.prepRequest(address + new URL(url).getFile(), headers, streaming);
        }
    }
}
