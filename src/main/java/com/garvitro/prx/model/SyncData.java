package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * A queued upload: the type and local id of an object waiting to be sent, row of the sync table.
 * It is stamped with its creation time (yyyyMMddHHmmss) and starts pending (status 0).
 */
public class SyncData extends BasicBean {
    private final String type;
    private final Integer objectId;
    private final String timestamp;

    public SyncData(String type, Integer objectId) {
        this.type = type;
        this.objectId = objectId;
        this.timestamp = CommonUtils.formatTime(new Date(), "yyyyMMddHHmmss");
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("sync");
        holder.getValues().put("object_id", objectId);
        holder.getValues().put("type", type);
        holder.getValues().put("timestamp", timestamp);
        holder.getValues().put("status", 0);
    }
}
