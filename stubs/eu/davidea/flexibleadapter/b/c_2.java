// Stand-in for FlexibleAdapter's IFlexible under its obfuscated name: the row contract the adapter calls.
package eu.davidea.flexibleadapter.b;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public interface c_2<VH extends RecyclerView.ViewHolder> {
    /** isEnabled */
    boolean a();

    /** isHidden */
    boolean b();

    /** isSelectable */
    boolean c();

    /** isDraggable */
    boolean d();

    /** isSwipeable */
    boolean e();

    /** getLayoutRes: also the view type */
    int f();

    void a(boolean hidden);

    void b(boolean selectable);

    void c(boolean swipeable);

    /** createViewHolder */
    RecyclerView.ViewHolder b(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    /** bindViewHolder */
    void a(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);
}
