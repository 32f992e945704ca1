/*
 * Declares the Room queries over the DatabaseModel table. Rows are looked up, renamed, deleted and
 * given icons by their unique name rather than by id.
 */
package sg;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface DatabaseModelDao {
	/**
	 * Because of the unique name index, inserting a model whose name already exists replaces that
	 * row instead of failing.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll(ArrayList<DatabaseModel> databaseModels);

	@Update
	int update(DatabaseModel databaseModel);

	/**
	 * DatabaseModel is listed as observed, so the returned paging source is invalidated whenever
	 * that table changes.
	 */
	@RawQuery(observedEntities = DatabaseModel.class)
	PagingSource<Integer, DatabaseModel> pagedQuery(SupportSQLiteQuery query);

	@Query("SELECT name FROM databasemodel ORDER BY name ASC")
	List<String> getAllNames();


	@Query("SELECT * FROM databasemodel WHERE name = (:name) LIMIT 1")
	DatabaseModel findByName(String name);

	@Query("DELETE FROM databasemodel WHERE name = (:db)")
	void deleteByName(String db);

	@Query("UPDATE databasemodel SET name = (:formattedNewDBName) WHERE name = (:dbName)")
	void renameDatabase(String dbName, String formattedNewDBName);

	@Query("UPDATE databasemodel SET icon = (:icon) WHERE name = (:database)")
	int updateIcon(String database, String icon);
}
