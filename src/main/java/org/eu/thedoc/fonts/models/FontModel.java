/*
 * Holds one font record that Gson fills from JSON and that Room stores as one row of the FontModel
 * table. The two list fields and the map field are written as JSON text through the named
 * converters when FontDaoImpl inserts, and parsed back when it reads. Equality and hashing depend
 * only on family, which matches the unique family index, so a hash set of models keeps one model
 * per family.
 */
package org.eu.thedoc.fonts.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.TypeConverters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import java.util.List;
import java.util.Map;

import org.eu.thedoc.basemodule.common.BaseModel;
import org.eu.thedoc.basemodule.utils.converters.StringConverter;
import org.eu.thedoc.basemodule.utils.converters.StringMapConverter;

/**
 * The unique index on family makes the INSERT OR REPLACE in FontDaoImpl remove any existing row
 * with the same family before writing the new one.
 */
@Entity(indices = @Index(value = {"family"}, unique = true))
@TypeConverters({StringConverter.class, StringMapConverter.class})
public class FontModel extends BaseModel {

    // @Expose only matters when the Gson instance excludes unannotated fields; each JSON key
    // matches its field name.
    @Expose
    @SerializedName("family")
    private String family;
    // Saved as one text column produced by StringConverter.listToJson and restored by jsonToList;
    // subsets works the same way.
    @Expose
    @SerializedName("variants")
    private List<String> variants;
    @Expose
    @SerializedName("subsets")
    private List<String> subsets;
    @Expose
    @SerializedName("version")
    private String version;
    @Expose
    @SerializedName("lastModified")
    private String lastModified;
    // Saved as one text column through StringMapConverter.mapToJson and restored by jsonToMap.
    @Expose
    @SerializedName("files")
    private Map<String, String> files;
    @Expose
    @SerializedName("category")
    private String category;
    @Expose
    @SerializedName("kind")
    private String kind;

    public String getCategory() {
        return category;
    }

    public String getFamily() {
        return family;
    }

    public Map<String, String> getFiles() {
        return files;
    }

    public String getKind() {
        return kind;
    }

    public String getLastModified() {
        return lastModified;
    }

    public List<String> getSubsets() {
        return subsets;
    }

    public List<String> getVariants() {
        return variants;
    }

    public String getVersion() {
        return version;
    }


    // Two models compare equal when their family values match, and the other fields are ignored.
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals a plain FontModel, even with the same family.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final FontModel fontModel = (FontModel) o;
        // Two models whose family is null compare equal, because Objects.equals treats two nulls
        // as equal.
        return Objects.equals(family, fontModel.family);
    }

    @Override
    public int hashCode() {
        // This must stay in step with equals. For example, a null family hashes to 31, since
        // Objects.hash(null) is 31 * 1 + 0.
        return Objects.hash(family);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    // Changing family on a model already held in a hash set changes its hash code, so the set can
    // no longer find it.
    public void setFamily(String family) {
        this.family = family;
    }

    // The map is kept by reference, so later changes the caller makes to it show up in this model.
    public void setFiles(Map<String, String> files) {
        this.files = files;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public void setSubsets(List<String> subsets) {
        this.subsets = subsets;
    }

    public void setVariants(List<String> variants) {
        this.variants = variants;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
