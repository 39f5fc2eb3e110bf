/*
 * Map marker that the clustering library groups by position, and that is Parcelable so it can be
 * passed between Android components. The parcel constructor reads the position, title and snippet
 * back in the order writeToParcel writes them.
 */
package com.garvitro.prx.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapClusterBean implements ClusterItem, Parcelable {
    /**
     * Android uses this factory to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<MapClusterBean> CREATOR = new Creator<MapClusterBean>() {
        @Override
        public MapClusterBean createFromParcel(Parcel in) {
            return new MapClusterBean(in);
        }

        @Override
        public MapClusterBean[] newArray(int size) {
            return new MapClusterBean[size];
        }
    };
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    /**
     * Position only; title and snippet stay null, and writeString and readString carry the nulls
     * through a parcel.
     */
    public MapClusterBean(double lat, double lng) {
        mPosition = new LatLng(lat, lng);
    }

    public MapClusterBean(double lat, double lng, String title, String snippet) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
        mSnippet = snippet;
    }

    /**
     * Reads must stay in the order of writeToParcel: position, title, snippet; reordering either
     * side mixes up the fields.
     */
    protected MapClusterBean(Parcel in) {
        mPosition = in.readParcelable(LatLng.class.getClassLoader());
        mTitle = in.readString();
        mSnippet = in.readString();
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPosition, flags);
        dest.writeString(mTitle);
        dest.writeString(mSnippet);
    }
}
