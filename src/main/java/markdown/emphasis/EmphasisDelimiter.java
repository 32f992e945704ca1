package markdown.emphasis;

import delimiters.DelimiterHandler;
import delimiters.DelimiterSequence;

import nodes.EmphasisNode;
import nodes.MarkdownNode;
import nodes.StrongEmphasisNode;
import nodes.TextNode;

/**
 * Emphasis handler whose opener and closer are the same character. One delimiter gives emphasis,
 * two give strong emphasis.
 */
public abstract class EmphasisDelimiter implements DelimiterHandler
{
    private final char symbol;

    /**
     * @param symbol Emphasis delimiter symbol({@code *} or {@code _})
     */
    protected EmphasisDelimiter(char symbol)
    {
        this.symbol = symbol;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public char openingCharacter()
    {
        return symbol;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int minLength()
    {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public char closingCharacter()
    {
        return symbol;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void process(TextNode opener, TextNode closer, int delimitersUsed)
    {
        String contentOfTag = String.valueOf(this.closingCharacter());
        MarkdownNode emTag;

        // A value of 1 gives emphasis; any other value gives strong emphasis.
        if (delimitersUsed == 1)
        {
            emTag = new EmphasisNode(contentOfTag);
        }
        else
        {
            emTag = new StrongEmphasisNode(contentOfTag + contentOfTag);
        }

        // move every node between the opening and closing text into the new node
        MarkdownNode tmp = opener.getNext();
        MarkdownNode next;
        // Stops at the closer, or at the end of the sibling chain. The successor is read before
        // appendChild, so iteration does not depend on tmp's links after it moves.
        while (tmp != null && tmp != closer)
        {
            next = tmp.getNext();
            emTag.appendChild(tmp);
            tmp = next;
        }
        // Placing the node right after the opener keeps it between the opener and the closer.
        opener.insertAfter(emTag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delimiterUse(DelimiterSequence opener, DelimiterSequence closer)
    {
        var useDelimsPossible = true;

        // calculate actual number of delimiters used from this closer
        // "If one of the delimiters can both open and close strong or emph emphasis,
        //  then the sum of the lengths of the delimiter runs containing the opening
        //  and closing delimiters must not be a multiple of 3 unless
        //  both lengths are multiples of 3."
        if ((opener.canClose() || closer.canOpen()) && (
                closer.originalLength() % 3 != 0 &&
                        ((opener.originalLength() + closer.originalLength()) % 3 == 0)
        ))
        {
            useDelimsPossible = false;
        }

        if (!useDelimsPossible)
        {
            return 0;
        }
        else if (opener.length() >= 2 && closer.length() >= 2)
        {
            // both runs have at least two delimiters
            return 2;
        }
        else
        {
            return 1;
        }
    }
}
