/*
 * Declares a fetch method taking a request, which exposes a size and a key, plus a continuation
 * argument.
 */
package app.image;

import l7.d_2;

import q.i_2;
import q.k_2;

public interface ImageFetcher {

    Object fetch(FetchRequest request, d_2<? super k_2> continuation);

    interface FetchRequest {
        r.i_2 getSize();

        i_2 getKey();
    }
}
