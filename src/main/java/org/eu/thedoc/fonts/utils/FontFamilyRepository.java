/*
 * Exposes the DAO's category list as LiveData. The DAO is passed in on every call, so the
 * repository holds no state.
 */
package org.eu.thedoc.fonts.utils;

import androidx.lifecycle.LiveData;

import java.util.List;

import org.eu.thedoc.fonts.models.FontDao;

public class FontFamilyRepository {

    public LiveData<List<String>> getFontFamilies(FontDao dao) {
        return dao.getCategories();
    }
}
