/*
 * Holds one access entry of a role and maps it to a row through dbBinding, which sets the table
 * and puts each field under its column name.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A module access right of the user's role, row of the app_access table.
 */
public class AppAccsessBean extends BasicBean {
    /**
     * Boxed, so a role that was never set goes into role_id as null.
     */
    private Integer roleId;
    private String name;
    private String description;
    /**
     * Stored as the integer 1 or 0 by dbBinding.
     */
    private boolean access;

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("app_access");
        holder.getValues().put("role_id", getRoleId());
        holder.getValues().put("name", getName());
        holder.getValues().put("description", getDescription());
        // Saved as 1 for true and 0 for false, not as a boolean value.
        holder.getValues().put("access", isAccess() ? 1 : 0);
    }
}
