/*
 * Carries one search input, made of property ids, a view id and view type, a Min and Max range and
 * a selected value, and can pass through a Parcel. writeToParcel and the Parcel constructor must
 * move the same fields in the same order; the Views list is outside that pair, so it comes back
 * null after a round trip.
 */
package com.garvonex.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

public class SearchModel implements Parcelable {
    public int PropertyId;
    public int PropertyTypeId;
    public int ViewId;
    public int ViewType;
    public double Min;
    public double Max;

    public String SelectedValue;

    /**
     * Not set by either constructor, so it is null until setViews is called.
     */
    public ArrayList<View> Views;

    public SearchModel() {
        this.PropertyId = 0;
        this.ViewId = 0;
        this.ViewType = 0;
        this.Min = 0;
        this.Max = 0;
        this.SelectedValue = "";
        this.PropertyTypeId = 0;
    }

    public SearchModel(Parcel source) {
        PropertyId = source.readInt();
        ViewId = source.readInt();
        ViewType = source.readInt();

        Min = source.readDouble();
        Max = source.readDouble();

        SelectedValue = source.readString();

        // Read last because writeToParcel writes it last, even though it is declared second; reads
        // must mirror the write order exactly: PropertyId, ViewId, ViewType, the two doubles,
        // SelectedValue, then this.
        PropertyTypeId = source.readInt();
    }

    public int getPropertyId() {
        return PropertyId;
    }

    public void setPropertyId(int propertyId) {
        PropertyId = propertyId;
    }

    public int getViewId() {
        return ViewId;
    }

    public void setViewId(int viewId) {
        ViewId = viewId;
    }

    public int getViewType() {
        return ViewType;
    }

    public void setViewType(int viewType) {
        ViewType = viewType;
    }

    public double getMin() {
        return Min;
    }

    public void setMin(double min) {
        Min = min;
    }

    public double getMax() {
        return Max;
    }

    public void setMax(double max) {
        Max = max;
    }

    public String getSelectedValue() {
        return SelectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        SelectedValue = selectedValue;
    }

    public ArrayList<View> getViews() {
        return Views;
    }

    public void setViews(ArrayList<View> views) {
        Views = views;
    }

    public int getPropertyTypeId() {
        return PropertyTypeId;
    }

    public void setPropertyTypeId(int propertyTypeId) {
        PropertyTypeId = propertyTypeId;
    }


    @Override
    public int describeContents() {
        // Zero tells the framework the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PropertyId);
        dest.writeInt(ViewId);
        dest.writeInt(ViewType);

        dest.writeDouble(Min);
        dest.writeDouble(Max);

        dest.writeString(SelectedValue);

        dest.writeInt(PropertyTypeId);
    }

    /**
     * The framework finds this static field by the name CREATOR to rebuild instances, so it must
     * stay public static final with that name.
     */
    public static final Parcelable.Creator<SearchModel> CREATOR = new Creator<SearchModel>() {
        @Override
        public SearchModel createFromParcel(Parcel source) {
            return new SearchModel(source);
        }

        @Override
        public SearchModel[] newArray(int size) {
            return new SearchModel[size];
        }
    };
}
