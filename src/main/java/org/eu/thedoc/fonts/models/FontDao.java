/*
 * Declares the queries on the fontmodel table that add to the shared BaseDao operations for
 * FontModel.
 */
package org.eu.thedoc.fonts.models;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import org.eu.thedoc.basemodule.common.BaseDao;

@Dao
public interface FontDao extends BaseDao<FontModel> {

    @Query("SELECT COUNT(id) FROM fontmodel")
    int count();

    /**
     * One pattern is tested against both family and category, and the results are sorted by family
     * with case ignored.
     */
    @Query("SELECT * FROM fontmodel " +
            "WHERE `family` LIKE :query OR category LIKE :query " +
            "ORDER BY `family` COLLATE NOCASE ASC")
    PagingSource<Integer, FontModel> searchFonts(String query);

    @Query("SELECT DISTINCT category FROM fontmodel")
    LiveData<List<String>> getCategories();

}
