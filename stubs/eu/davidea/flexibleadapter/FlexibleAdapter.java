// Stand-in for FlexibleAdapter 5 (support-library build, not served): rows, filter, swipe, add and remove as the app calls them.
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.b.b_2;
import eu.davidea.flexibleadapter.b.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlexibleAdapter<T extends c_2> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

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
                    boolean swipeable = position >= 0 && position < items.size() && items.get(position).e();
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

    /** addListener */
    public FlexibleAdapter<T> a(Object listener) {
        if (listener instanceof OnItemSwipeListener) swipeListener = (OnItemSwipeListener) listener;
        return this;
    }

    /** setSwipeEnabled */
    public FlexibleAdapter<T> c(boolean enabled) {
        swipeEnabled = enabled;
        touchHelper.attachToRecyclerView(enabled ? recyclerView : null);
        return this;
    }

    /** setAnimationOnScrolling: this stand-in draws no item animations */
    public FlexibleAdapter<T> d(boolean enabled) {
        return this;
    }

    /** setAnimationInitialDelay: no item animations here */
    public FlexibleAdapter<T> a(long delay) {
        return this;
    }

    /** setAnimationDuration: no item animations here */
    public FlexibleAdapter<T> b(long duration) {
        return this;
    }

    /** getItem */
    public T j(int position) {
        return items.get(position);
    }

    /** addItem */
    public void a(int position, T item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /** removeItem */
    public void p(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** clear */
    public void p() {
        items.clear();
        notifyDataSetChanged();
    }

    /** hasNewSearchText */
    public boolean a(String newText) {
        return !filteredText.equals(newText);
    }

    /** setSearchText */
    public void b(String text) {
        searchText = text == null ? "" : text;
    }

    /** filterItems: rows that match the search text; rows that can't be filtered only show unfiltered */
    public void a(List<T> unfilteredItems) {
        filteredText = searchText;
        if (searchText.isEmpty()) {
            items = unfilteredItems;
        } else {
            items = new ArrayList<>();
            for (T item : unfilteredItems) {
                if (item instanceof b_2 && ((b_2) item).a(searchText)) items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /** getRecyclerView */
    public RecyclerView A() {
        return recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).f();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (T item : items) {
            if (item.f() == viewType) {
                return item.b(this, LayoutInflater.from(parent.getContext()), parent);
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
        items.get(position).a(this, holder, position, payloads);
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
