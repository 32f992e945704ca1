/*
 * Emphasis delimiter that uses the underscore to both open and close emphasis.
 */
package markdown.emphasis;

public class UnderscoreEmphasis extends EmphasisDelimiter
{
    public UnderscoreEmphasis()
    {
        super('_');
    }
}
