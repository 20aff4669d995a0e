/*
 * A view that shows the label of the chosen item and, when tapped, opens a PickerDialog listing
 * the picker's items with a search box. The dialog reports a click back through dialogListener,
 * which stores the item, shows its label and forwards it with its position to the optional
 * OnSelectListener. Items flagged selected act as section headers: the adapter draws them with a
 * header layout and does not make them clickable. The list must be set before the user taps,
 * because each tap hands the dialog a copy of the list as it is at that moment.
 */
package com.jalrefen.listpicker;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Component for picking one element from list.
 */
public class ListPicker extends LinearLayout implements View.OnClickListener {

    private TextView textView;
    private List<Item> objectList = new ArrayList<>();
    private Item selectedObject;
    private OnSelectListener onSelectListener;

    /**
     * Inflates the picker layout into this view, so that onFinishInflate can find the text view by
     * id.
     */
    public ListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ListPicker);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_picker, this, true);
        attributes.recycle();
    }

    /**
     * Builds a header entry. The selected flag set here makes the adapter draw the item with the
     * header layout and leave it unclickable, and the dialog's search leaves it out of filtered
     * results.
     */
    public static Item createItem(String label) {
        return new Item(label, null).setSelected(true);
    }

    /**
     * Keeps the caller's list by reference, so changes the caller makes to it later are seen by
     * the next tap. It does not update the shown label.
     */
    public ListPicker setObjectList(List<Item> objectList) {
        this.objectList = objectList;
        return this;
    }

    /**
     * Only stores the item. The shown label changes only when a choice comes through the dialog.
     */
    public ListPicker setSelectedObject(Item selectedObject) {
        this.selectedObject = selectedObject;
        return this;
    }

    public ListPicker setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    public TextView getTextView() {
        return textView;
    }

    public Item getSelectedObject() {
        return selectedObject;
    }

    public OnSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    public List<Item> getObjectList() {

        return objectList;
    }

    /**
     * The chosen item is stored, shown and then passed to the listener. The position is its index
     * in the list the dialog showed at click time, which may be the filtered list.
     */
    private final PickerAdapter.OnItemClickListener dialogListener = new PickerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Item item) {
            setSelectedObject(item);
            textView.setText(item.getLabel());
            if (onSelectListener != null) {
                onSelectListener.onSelect(item, position);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The dialog gets a snapshot of the current list. Its tag names this picker, so the picker
        // finds it again when the activity is recreated.
        PickerDialog.newInstance(objectList).setItemClickListener(dialogListener)
                .show(getActivity().getSupportFragmentManager(), "asd" + getId());
    }

    /**
     * A dialog this picker left open when the activity was recreated is restored without a
     * listener, so it gets this picker's again.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        PickerDialog dialog = (PickerDialog) getActivity().getSupportFragmentManager().findFragmentByTag("asd" + getId());
        if (dialog != null) {
            dialog.setItemClickListener(dialogListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after the XML children exist, so the lookup by id finds the text view here.
        textView = (TextView) findViewById(R.id.text);

        setOnClickListener(this);

        // Shows the first entry's label if the list already has one, even when that entry is a
        // header made by createItem.
        if (objectList.size() >= 1) {
            textView.setText(objectList.get(0).getLabel());
        }
    }

    /**
     * Walks down the chain of wrapped contexts, because a view may be given a wrapper instead of
     * the activity itself. It returns null if no AppCompatActivity is reached.
     */
    private AppCompatActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Decides whether an item shows for a search. The query arrives wrapped as an Item whose label
     * is the typed text.
     */
    public interface Filter {
        boolean matches(Item item, Item query);
    }

    public interface OnSelectListener {
        void onSelect(Item item, int position);
    }

    /**
     * An entry shown by the picker. It is Serializable so that a list of entries can travel in the
     * dialog's arguments Bundle. The selected flag marks a header, not the user's choice, and the
     * picker never reads data.
     */
    public static class Item implements Serializable {
        private boolean selected = false;
        private String label;
        private Object data;

        public Item(String label, Object data) {
            this.label = label;
            this.data = data;
        }

        public Item setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public String getLabel() {
            return label;
        }

        public Object getData() {
            return data;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
