/*
 * Supplies a list of entries and looks up a Result by name.
 */
package app.events;

import java.util.List;

import entries.Entry;
import model.Result;

public interface ResultSource
{
    List<Entry> getEntries();

    Result find(String name);
}
