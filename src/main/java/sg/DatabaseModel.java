/*
 * Room entity for one row of the databasemodel table. Each row has an id inherited from BaseModel
 * and stores a name, row count, uri, modification time, icon and bookmark flag. The unique index
 * on name stops two rows from sharing the same name.
 */
package sg;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

import java.util.Objects;

import org.eu.thedoc.basemodule.common.BaseModel;

@Entity(indices = @Index(value = "name", unique = true))
public class DatabaseModel extends BaseModel {

	@ColumnInfo(name = "name")
	private String name;

	private Integer rows;

	private String uri;

	private Long lastModified;

	private String icon;

	@ColumnInfo(name = "bookmark")
	private boolean bookmark;

	public boolean getBookmark() {
		return bookmark;
	}

	public String getIcon() {
		return icon;
	}

	public Long getLastModified() {
		return lastModified;
	}

	public String getName() {
		return name;
	}

	public Integer getRows() {
		return rows;
	}

	/**
	 * Equality compares only id, name, icon and bookmark, and ignores rows, uri and lastModified.
	 * hashCode hashes the same four fields, so equal models always give equal hashes.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;

		if(!(obj instanceof DatabaseModel)) return false;

		DatabaseModel other = (DatabaseModel) obj;

        return bookmark
                == other.bookmark && Objects.equals(name, other.name) && Objects
                .equals(icon, other.icon) && Objects
                .equals(id, other.id);
    }

	public String getUri() {
		return uri;
	}

	public void setBookmark(boolean isBookmark) {
		this.bookmark = isBookmark;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, bookmark, icon);
	}

	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
