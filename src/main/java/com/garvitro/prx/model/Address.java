/*
 * Holds a geocoded address and its parts as plain fields, with no logic or validation.
 */
package com.garvitro.prx.model;

/**
 * A geocoded address: the text, its area, city, state, country and coordinates.
 */
public class Address {
    private String address;
    private String area;
    private String city;
    private String state;
    private String country;
    /**
     * Boxed Double, so null can mean the coordinates are unknown rather than 0.
     */
    private Double lat;
    /**
     * Null when unset, like lat.
     */
    private Double lng;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
