// Stand-in for FlexibleAdapter's FlexibleViewHolder under its obfuscated name.
package eu.davidea.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class b_2 extends RecyclerView.ViewHolder {
    public b_2(View view, FlexibleAdapter adapter) {
        super(view);
    }
}
