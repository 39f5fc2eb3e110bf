/*
 * Maps one area row to storage: fields are set through the setters, then dbBinding lets BasicBean
 * bind first before naming area_master and putting each stored column into the holder's value map.
 * Ids and names of country, state and city are stored side by side. Two fields never reach the
 * table: address and partyCount are only held in memory.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A place (locality, city ...) with its city, state and country, row of the area_master table.
 * partyCount holds parties per party type when listed by area; address is the geocoded text.
 */
public class AreaMaster extends BasicBean {
    /**
     * Boxed, so it can be null and is then put into remote_id as null.
     */
    private Integer remoteId;
    private String type;
    private String value;
    /**
     * Coordinates are kept as text, as given, and are put into the holder without parsing.
     */
    private String lat;
    private String lng;
    private int countryId;
    private String country;
    private int stateId;
    private String state;
    private int cityId;
    private String city;
    private int userId;
    private boolean meetingLocation;
    private String address;
    /**
     * Final and created empty, so getPartyCount never returns null; the LinkedHashMap keeps party
     * types in the order they were first put, and callers fill it through the returned live map.
     */
    private final Map<String, Integer> partyCount = new LinkedHashMap<>();

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isMeetingLocation() {
        return meetingLocation;
    }

    public void setMeetingLocation(boolean meetingLocation) {
        this.meetingLocation = meetingLocation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Map<String, Integer> getPartyCount() {
        return partyCount;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        // Called first so whatever the base class binds is in the holder before this bean's
        // columns are added.
        super.dbBinding(holder);
        holder.setTable("area_master");
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("type", getType());
        holder.getValues().put("value", getValue());
        holder.getValues().put("lat", getLat());
        holder.getValues().put("lng", getLng());
        holder.getValues().put("country_id", getCountryId());
        holder.getValues().put("country", getCountry());
        holder.getValues().put("state_id", getStateId());
        holder.getValues().put("state", getState());
        holder.getValues().put("city_id", getCityId());
        holder.getValues().put("city", getCity());
        holder.getValues().put("user_id", getUserId());
        // The boolean goes in as an int, true as 1 and false as 0, so code reading the column must
        // compare it to 1.
        holder.getValues().put("meeting_location", isMeetingLocation() ? 1 : 0);
    }
}
