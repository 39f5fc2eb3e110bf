// Stand-in for Google Play services' Place: a picked place's id, name, address, phone, position and rating.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * In Play services Place is an interface and not itself Parcelable. Here it is a concrete class
 * written to a parcel field by field, with text flattened to plain strings.
 */
public class Place implements Parcelable {
    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in.readString(), in.readString(), in.readString(), in.readString(),
                    (LatLng) in.readParcelable(LatLng.class.getClassLoader()), in.readFloat());
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
    private final String id;
    private final CharSequence name;
    private final CharSequence address;
    private final CharSequence phoneNumber;
    private final LatLng latLng;
    private final float rating;

    public Place(String id, CharSequence name, CharSequence address, CharSequence phoneNumber, LatLng latLng, float rating) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.latLng = latLng;
        this.rating = rating;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public CharSequence getPhoneNumber() {
        return phoneNumber;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public float getRating() {
        return rating;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name == null ? null : name.toString());
        dest.writeString(address == null ? null : address.toString());
        dest.writeString(phoneNumber == null ? null : phoneNumber.toString());
        dest.writeParcelable(latLng, flags);
        dest.writeFloat(rating);
    }
}
