/*
 * A full-screen dialog fragment that lists picker items below a search field. The items arrive
 * through newInstance in the arguments Bundle, so they come back when the fragment is recreated.
 * The click listener is a plain field, though, and the owner must set it again. Typing replaces
 * the adapter's contents with the case-insensitive matches, and clearing the query restores the
 * full list. A row click is mapped to an item in the list currently shown, passed to the listener,
 * and then the dialog is closed.
 */
package com.jalrefen.listpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PickerDialog extends AppCompatDialogFragment {
    private RecyclerView recyclerView;
    PickerAdapter adapter;
    private ArrayList<ListPicker.Item> allItems;
    private ArrayList<ListPicker.Item> filteredItems = new ArrayList<>();
    private PickerAdapter.OnItemClickListener itemClickListener;

    public static PickerDialog newInstance(List<ListPicker.Item> items) {
        Bundle args = new Bundle();
        // Stores a copy as an ArrayList, because putSerializable needs a Serializable and an
        // arbitrary List need not be one.
        args.putSerializable("title_list", new ArrayList<>(items));
        PickerDialog fragment = new PickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private ListPicker.Filter filter = new ListPicker.Filter() {
        @Override
        public boolean matches(ListPicker.Item item, ListPicker.Item query) {
            // Matches a substring regardless of case: the label "Avocado" matches the query "CAD".
            return item.getLabel().toLowerCase().contains(query.getLabel().toLowerCase());
        }
    };

    /**
     * Builds a new list rather than clearing the old one. Headers are left out of the results even
     * when their label matches. Example: allItems [header "A", "Apple", "Avocado"] with the query
     * "av" gives ["Avocado"].
     */
    private void filterItems(ListPicker.Item query) {
        filteredItems = new ArrayList<>();
        for (ListPicker.Item item : allItems) {
            if (!item.isSelected() && filter.matches(item, query)) {
                filteredItems.add(item);
            }
        }
        adapter.replaceItems(filteredItems);
    }

    public PickerDialog setItemClickListener(PickerAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The items are read back here, not kept from newInstance, so a recreated fragment gets
        // them from the saved arguments.
        allItems = (ArrayList<ListPicker.Item>) getArguments().getSerializable("title_list");
        final View root = getActivity().getLayoutInflater().inflate(R.layout.picker, null);

        recyclerView = (RecyclerView)root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));

        final SearchView searchView = (SearchView) root.findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query shows every item, headers included.
                if (TextUtils.isEmpty(query)) {
                    adapter.replaceItems(allItems);
                } else {
                    filterItems(new ListPicker.Item(query, null));
                }
                return true;
            }
        });

        adapter = new PickerAdapter(allItems);
        adapter.setItemClickListener(new PickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, ListPicker.Item item) {
                if (itemClickListener != null) {
                    // The clicked position indexes whichever list the adapter was given last: all
                    // items when the query is empty, otherwise the filtered ones. The listener is
                    // called only if one was set; the dialog closes either way.
                    itemClickListener.onItemClick(v, position, TextUtils.isEmpty(searchView.getQuery())
                            ? allItems.get(position)
                            : filteredItems.get(position));
                }
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        dialog.setContentView(root);

        return dialog;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Sets the window size once the dialog has been created. MATCH_PARENT on both axes makes
        // the picker fill the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
