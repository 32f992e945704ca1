/*
 * Delimiter rule for runs of '~'. An opener and a closer of at least two characters each consume
 * exactly two, and every node between them is gathered under a new NodeList placed right after the
 * opener.
 */
package app.text.layout;

import ext.NodeList;

import node.Node;
import node.Parent;

import delimiter.Rule;
import delimiter.Segment;

public class SpanRule implements Rule
{
	@Override
	public int getDelimiterUse(final Segment open, final Segment close)
	{
		if (open.length() < 2 || close.length() < 2)
		{
			return 0;
		}

		return 2;
	}

	@Override
	public void process(final Parent splits, final Parent close, final int length)
	{
		Node child;
		Node prev;
		Node nl = new NodeList();
		// child moves on before its node is appended, so the walk follows the original sibling
		// chain up to close.
		child = splits.getNext();
		while (child != null && child != close)
		{
			prev = child;
			child = child.getNext();
			nl.appendChild(prev);
		}
		splits.insertAfter(nl);
	}

	@Override
	public char getClosingCharacter()
	{
		return '~';
	}

	@Override
	public char getOpeningCharacter()
	{
		return '~';
	}

	@Override
	public int getMinLength()
	{
		return 2;
	}
}
