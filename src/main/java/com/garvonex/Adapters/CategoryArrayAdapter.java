/*
 * Turns a list of ProductCategoryModel items into spinner or list rows that show each item's
 * product name at text size 20. getDropDownView hands off to getView, so the closed spinner and
 * its open drop-down draw rows the same way.
 */
package com.garvonex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvonex.Model.ProductCategoryModel;

import java.util.ArrayList;

import us.feras.mdv.R;

public class CategoryArrayAdapter extends ArrayAdapter<ProductCategoryModel> {
    private Context context;
    private int resource;
    private ArrayList<ProductCategoryModel> items;

    public CategoryArrayAdapter(Context context, int textViewResourceId,
                                ArrayList<ProductCategoryModel> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
        this.resource = textViewResourceId;
    }

    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a new row on each call; attachToRoot false lets the parent size the row without
        // adding it.
        View row = inflater.inflate(resource, parent, false);

        // The layout passed as resource must hold a TextView with id text, or label is null here
        // and the calls below throw.
        TextView label = (TextView) row.findViewById(R.id.text);

        label.setTextSize(20);

        label.setText(items.get(position).getProductName());

        return row;
    }
}
