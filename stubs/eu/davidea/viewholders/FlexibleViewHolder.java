// Stand-in for FlexibleAdapter's FlexibleViewHolder: the real-named form of eu.davidea.a.b_2.
package eu.davidea.viewholders;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends eu.davidea.a.b_2 {
    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }
}
