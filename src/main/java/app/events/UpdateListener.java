/*
 * Receives an entity name together with its Element view on each update.
 */
package app.events;

import model.Element;

public interface UpdateListener
{
    void onUpdate(String entityName, Element view);
}
