/*
 * Declares a single mapping from one Element to another Element.
 */
package app.events;

import model.Element;

public interface Transformer
{
    Element transform(Element view);
}
