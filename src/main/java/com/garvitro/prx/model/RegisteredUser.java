/*
 * Holds this device's registration and activation details, all filled through setters. dbBinding
 * copies userName, token, the two formatted dates and logo into registered_user columns named like
 * the fields.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * The registration of this device, the single row of the registered_user table. Password, device
 * id, model and GCM id are sent at activation and not stored.
 */
public class RegisteredUser extends BasicBean {
    private String userName;
    private String token;
    private Date regDate;
    private Date activationDate;
    private String logo;
    private String password;
    private String deviceId;
    private String model;
    private String gcmId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getRegDate() {
        return regDate;
    }

    public void setRegDate(Date regDate) {
        this.regDate = regDate;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getGcmId() {
        return gcmId;
    }

    public void setGcmId(String gcmId) {
        this.gcmId = gcmId;
    }

    /**
     * The device this registration belongs to, named by its device id.
     */
    public String getDevice() {
        // Returns the same value as getDeviceId, so both change together through setDeviceId.
        return deviceId;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        // Set after super.dbBinding, so this is the table name left in the holder.
        holder.setTable("registered_user");
        // Column keys here are camelCase (userName, regDate, activationDate), unlike the
        // snake_case keys of the other beans.
        holder.getValues().put("userName", getUserName());
        holder.getValues().put("token", getToken());
        // Both dates pass through CommonUtils.format, the same conversion the other beans use for
        // their date columns.
        holder.getValues().put("regDate", CommonUtils.format(getRegDate()));
        holder.getValues().put("activationDate", CommonUtils.format(getActivationDate()));
        holder.getValues().put("logo", getLogo());
    }
}
