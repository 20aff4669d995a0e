// Stand-in for FlexibleAdapter 5 (support-library build, not served): rows, filter, swipe, add and remove as the app calls them.
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemSwipeListener {
        void onItemSwipe(int position, int direction);

        void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);
    }

    // The shown rows: the caller's own list until a search text filters it into a copy.
    private List<T> items;
    private String searchText = "";
    private String filteredText = "";
    private RecyclerView recyclerView;
    private OnItemSwipeListener swipeListener;
    private boolean swipeEnabled;

    private final ItemTouchHelper touchHelper = new ItemTouchHelper(
            new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public int getSwipeDirs(RecyclerView rv, RecyclerView.ViewHolder holder) {
                    int position = holder.getAdapterPosition();
                    boolean swipeable = position >= 0 && position < items.size() && items.get(position).isSwipeable();
                    return swipeable ? super.getSwipeDirs(rv, holder) : 0;
                }

                @Override
                public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                    return false;
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                    super.onSelectedChanged(holder, actionState);
                    if (swipeListener != null) swipeListener.onActionStateChanged(holder, actionState);
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                    if (swipeListener != null) swipeListener.onItemSwipe(holder.getAdapterPosition(), direction);
                }
            });

    public FlexibleAdapter(List<T> items) {
        this.items = items;
    }

    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemSwipeListener) swipeListener = (OnItemSwipeListener) listener;
        return this;
    }

    public FlexibleAdapter<T> setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        touchHelper.attachToRecyclerView(enabled ? recyclerView : null);
        return this;
    }

    /** this stand-in draws no item animations */
    public FlexibleAdapter<T> setAnimationOnForwardScrolling(boolean enabled) {
        return this;
    }

    /** no item animations here */
    public FlexibleAdapter<T> setAnimationInitialDelay(long delay) {
        return this;
    }

    /** no item animations here */
    public FlexibleAdapter<T> setAnimationDuration(long duration) {
        return this;
    }

    public T getItem(int position) {
        // An index outside the rows throws here, unlike the library, whose getItem returns null
        // for it.
        return items.get(position);
    }

    public void addItem(int position, T item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public boolean hasNewFilter(String newText) {
        return !filteredText.equals(newText);
    }

    public void setFilter(String text) {
        searchText = text == null ? "" : text;
    }

    /** rows that match the search text; rows that can't be filtered only show unfiltered */
    public void filterItems(List<T> unfilteredItems) {
        // Filters at once on the calling thread and then redraws every row, unlike the library,
        // which runs the filter in a background task.
        filteredText = searchText;
        if (searchText.isEmpty()) {
            items = unfilteredItems;
        } else {
            items = new ArrayList<>();
            for (T item : unfilteredItems) {
                if (item instanceof IFilterable && ((IFilterable) item).filter(searchText)) items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (T item : items) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalStateException("No item for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        items.get(position).bindViewHolder(this, holder, position, payloads);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        recyclerView = rv;
        if (swipeEnabled) touchHelper.attachToRecyclerView(rv);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        // a new adapter on the same list takes over its swipes
        touchHelper.attachToRecyclerView(null);
        recyclerView = null;
    }
}
