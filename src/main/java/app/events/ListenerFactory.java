/*
 * Declares a factory that builds an UpdateListener for a given ResultSource.
 */
package app.events;

public interface ListenerFactory
{
    UpdateListener create(ResultSource resultSource);
}
