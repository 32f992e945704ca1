package org.eu.thedoc.basemodule.common;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.room.PrimaryKey;

@Keep
public abstract class BaseModel {

    /**
     * An id of 0 lets Room generate a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public abstract boolean equals(@Nullable Object obj);

    @Override
    public abstract int hashCode();
}
