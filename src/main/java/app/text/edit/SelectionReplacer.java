/*
 * Edit that keeps a c_2 text and rewrites a three-slot array of first p_2, replacement text and
 * last p_2. Slot 1 becomes a String of the replacement followed by the stored text under the last
 * p_2, and slot 2 becomes a p_2 rebuilt from the two given ones. applyStrategy passes the same
 * kind of array to the SelectionStrategy, with the stored text as the original.
 */
package app.text.edit;

import b6.c_2;
import b6.n_2;
import b6.p_2;

/**
 * Edit that replaces a selection with text taken from the original text, using a selection strategy.
 */

public class SelectionReplacer extends EditBase<SelectionReplacer> implements Editable2<SelectionReplacer> {
    final c_2 chars;
    final SelectionStrategy strategy;

    protected SelectionReplacer(c_2 chars, int flags) {
        // Defaults to a DiffEditStrategy in CURRENT mode, which splits any overlap roughly in half
        // between the matched start and end.
        this(chars, new DiffEditStrategy(n_2.CURRENT), flags);
    }

    protected SelectionReplacer(c_2 chars, SelectionStrategy strategy, int flags) {
        super(flags);
        // Stores the result of h() on the given c_2 rather than the argument itself.
        this.chars = chars.h();
        this.strategy = strategy;
    }

    public static SelectionReplacer ofText(c_2 replacementText, int flags) {
        return new SelectionReplacer(replacementText, flags);
    }

    public static SelectionReplacer ofStrategy(c_2 replacementText, SelectionStrategy strategy, int flags) {
        return new SelectionReplacer(replacementText, strategy, flags);
    }

    @Override
    public c_2 getText() {
        return chars;
    }

    @Override
    protected Object[] replaceSelection(Object[] values) {
        p_2 firstSelection = (p_2) values[0];
        CharSequence replacement = (CharSequence) values[1];
        p_2 lastSelection = (p_2) values[2];
        p_2 restoredSelection = p_2.c;
        // The p_2 values are adjusted only when lastSelection.f() exceeds firstSelection.h();
        // otherwise slot 2 ends up as p_2.c.
        if (lastSelection.f() > firstSelection.h()) {
            // fix the selections
            if (lastSelection.h() <= firstSelection.h()) {
                // last selection starts within the first one
                p_2 newLast = p_2.m(lastSelection.h(), Math.min(lastSelection.f(), firstSelection.f()));
                if (firstSelection.f() < lastSelection.f()) {
                    // A remainder from firstSelection.f() to lastSelection.f() is kept for slot 2
                    // only when firstSelection.f() lies below lastSelection.f().
                    restoredSelection = p_2.m(firstSelection.f(), lastSelection.f());
                }
                lastSelection = newLast;
            } else if (lastSelection.f() > firstSelection.f()) {
                // split the last selection at the end of the first one
                p_2 newLast = lastSelection.p(firstSelection.f());
                // p and r both receive firstSelection.f(); the result of p becomes lastSelection,
                // and the result of r goes to slot 2.
                restoredSelection = lastSelection.r(firstSelection.f());
                lastSelection = newLast;
            }
        }

        lastSelection.g();
        if (replacement.length() == 0) {
            // With an empty replacement, slot 1 holds only the stored text from lastSelection.h()
            // to f(), as a String.
            values[1] = chars.subSequence(lastSelection.h(), lastSelection.f()).toString();
        } else {
            // With replacement "x", stored text "abcdef" and a last p_2 spanning 2 to 4, slot 1
            // becomes "xcd".
            values[1] = replacement.toString() + chars.subSequence(lastSelection.h(), lastSelection.f()).toString();
        }
        // Slot 0 is left as received; the array is changed in place and returned.
        values[2] = restoredSelection;
        return values;
    }

    @Override
    protected Object[] applyStrategy(Object[] values) {
        // The stored text is the original passed to the strategy, so the strategy compares the
        // replacement against it.
        return strategy.apply(chars, values);
    }
}
