/*
 * Records one location sample: coordinates, when it was taken, cell-tower identifiers, battery,
 * GPS and network status. dbBinding maps most of these onto location_tracking columns. Latitude
 * and longitude are held as strings and become numbers only at binding. toString renders the tower
 * ids and coordinates as key-value text.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

public class LocationTracking extends BasicBean {

    /**
     * Kept as text; dbBinding converts it with CommonUtils.asDouble, passing null as the fallback.
     */
    private String lat;
    private String lng;
    private String time;
    private Date date;

    private String mcc;
    private String mnc;
    private String lac;
    private String cellId;
    /**
     * Kept in memory only; dbBinding does not write it.
     */
    private boolean saved;
    private int batteryStatus;
    /**
     * networkId, sId and networkType have getters and setters but are not written by dbBinding.
     */
    private String networkId;
    private String sId;
    private String networkType;

    private int gpsStatus;
    private int networkStatus;
    private int gpsPermission;


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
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

    /**
     * Adds its columns after super.dbBinding. The date goes through CommonUtils.format, and
     * battery, gps_status, network_status and gps_permission take the int fields as they are.
     */
    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("location_tracking");
        holder.getValues().put("lng", CommonUtils.asDouble(getLng(), null));
        holder.getValues().put("lat", CommonUtils.asDouble(getLat(), null));
        holder.getValues().put("time", getTime());
        holder.getValues().put("date", CommonUtils.format(getDate()));
        holder.getValues().put("mcc", getMcc());
        holder.getValues().put("mnc", getMnc());
        holder.getValues().put("lac", getLac());
        holder.getValues().put("cellId", getCellId());
        holder.getValues().put("battery", getBatteryStatus());
        holder.getValues().put("gps_status", getGpsStatus());
        holder.getValues().put("network_status", getNetworkStatus());
        holder.getValues().put("gps_permission", getGpsPermission());

    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    /**
     * Builds the text through CommonUtils.appendKeyValue from an empty prefix and alternating key
     * and value arguments; time, date and status fields are left out.
     */
    public String toString() {
        return CommonUtils.appendKeyValue("", "cellId", getCellId(), "mcc", getMcc(), "mnc", getMnc(), "lac", getLac(), "lat", getLat(), "lng", getLng());
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public int getGpsPermission() {
        return gpsPermission;
    }

    public void setGpsPermission(int gpsPermission) {
        this.gpsPermission = gpsPermission;
    }

}
