/*
 * Turns every RecyclerView adapter change into one call of a Runnable. Positions and counts are
 * ignored, so the action sees only that something changed and must work out what for itself.
 */
package observers;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runs its action after every change of the adapter's items.
 */
public class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {

    private final Runnable onChange;

    public AdapterChangeObserver(Runnable onChange) {
        this.onChange = onChange;
    }

    @Override
    public void onChanged() {
        onChange.run();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        // RecyclerView's payload form of this callback forwards here by default, so payload
        // updates run the action too.
        onChange.run();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChange.run();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChange.run();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChange.run();
    }
}
