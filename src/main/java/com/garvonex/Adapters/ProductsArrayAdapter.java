/*
 * Fills list rows from ProductResultModel items, writing each result's designation and description
 * into two TextViews of the row layout. Only getView is overridden, so any drop-down view comes
 * from the ArrayAdapter default.
 */
package com.garvonex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvonex.Model.ProductResultModel;

import java.util.ArrayList;

import skf.catalogue.R;

public class ProductsArrayAdapter extends ArrayAdapter<ProductResultModel> {
    public Context context;
    public int resource;
    public ArrayList<ProductResultModel> list;

    public ProductsArrayAdapter(Context context, int resourceId, ArrayList<ProductResultModel> list) {
        super(context, resourceId, list);
        this.context = context;
        this.resource = resourceId;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(resource, parent, false);

        // The row layout must define TextViews with ids dsgn and description; a lookup returning
        // null would fail at the setText calls below.
        TextView designation = (TextView) row.findViewById(R.id.dsgn);
        TextView description = (TextView) row.findViewById(R.id.description);

        designation.setText(list.get(position).getDesignation());
        description.setText(list.get(position).getDescription());

        return row;
    }
}
