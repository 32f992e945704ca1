/*
 * Room DAO base that gives each entity DAO its insert and delete methods.
 */
package org.eu.thedoc.basemodule.common;

import androidx.annotation.Keep;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import java.util.List;

@Keep
public interface BaseDao<T> {

    /**
     * With REPLACE, a row whose key already exists is overwritten, and the returned long is the
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(T model);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<T> models);

    @Delete
    int delete(T model);

    @Delete
    int deleteAllModels(List<T> models);
}
