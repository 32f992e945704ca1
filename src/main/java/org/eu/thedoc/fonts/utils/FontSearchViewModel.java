/*
 * Turns a search string into paged FontModel results from the DAO. search must be called before
 * anyone observes pagedFonts. It replaces pagedFonts with a switchMap over queryLiveData, so each
 * later query value builds a new Pager over a LIKE pattern. setQuery only has an effect once
 * search has set up that mapping.
 */
package org.eu.thedoc.fonts.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingLiveData;
import androidx.paging.PagingSource;

import org.eu.thedoc.fonts.models.FontDao;
import org.eu.thedoc.fonts.models.FontModel;

public class FontSearchViewModel {

    private final MutableLiveData<String> queryLiveData = new MutableLiveData<>();

    /**
     * Paging requires maxSize to be at least pageSize plus twice prefetchDistance: 20 + 2 × 40 =
     * 100, which 200 satisfies.
     */
    private final PagingConfig pagingConfig = new PagingConfig(
            20,   // pageSize
            40,   // prefetchDistance
            true, // enablePlaceholders
            20,   // initialLoadSize
            200,  // maxSize
            200   // jumpThreshold
    );

    public LiveData<PagingData<FontModel>> pagedFonts;

    private LiveData<PagingData<FontModel>> createPagedFonts(FontDao dao, String query) {
        return buildPager(dao, query);
    }

    private static PagingSource<Integer, FontModel> getPagingSource(FontDao dao, String query) {
        return dao.searchFonts(query);
    }

    private LiveData<PagingData<FontModel>> buildPager(FontDao dao, String query) {
        // wrap the query for a LIKE match
        String cleanedQuery = "%" + query + "%";
        // The factory lambda runs again on every invalidation, because each PagingSource can be
        // used only once.
        return PagingLiveData.getLiveData(new Pager<>(pagingConfig, () -> getPagingSource(dao, cleanedQuery)));
    }

    public void search(FontDao dao, String query) {
        // Each call assigns a new LiveData, so observers must subscribe to pagedFonts after
        // calling search.
        pagedFonts = Transformations.switchMap(queryLiveData, (String q) -> createPagedFonts(dao, q));
        queryLiveData.setValue(query);
    }

    public void setQuery(String query) {
        // LiveData.setValue must run on the main thread, and it triggers the switchMap to build a
        // new pager.
        queryLiveData.setValue(query);
    }
}
