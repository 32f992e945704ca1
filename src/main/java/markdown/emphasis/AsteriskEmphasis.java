/*
 * Emphasis delimiter that uses the asterisk to both open and close emphasis.
 */
package markdown.emphasis;

public class AsteriskEmphasis extends EmphasisDelimiter
{
    public AsteriskEmphasis()
    {
        super('*');
    }
}
