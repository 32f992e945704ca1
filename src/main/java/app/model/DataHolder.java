/*
 * Wraps one c_2 value, fixed at construction in a final field.
 */
package app.model;

import g0.c_2;

public class DataHolder {
    private final c_2 data;

    public DataHolder(c_2 data) {
        this.data = data;
    }
}
