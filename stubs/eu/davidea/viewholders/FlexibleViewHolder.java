// Stand-in for FlexibleAdapter's FlexibleViewHolder: the view holder of a row.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder {
    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        // The library keeps the adapter; this stub ignores it.
        super(view);
    }
}
