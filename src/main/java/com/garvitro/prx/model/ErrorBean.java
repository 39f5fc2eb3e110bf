/*
 * Holds one logged error and maps it to an error_log row. The setters fill the text, tag, date,
 * time and line number. dbBinding then adds them to BasicBean's binding together with the sync
 * flag as 1 or 0.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A logged exception, row of the error_log table, uploaded with the sync log.
 */
public class ErrorBean extends BasicBean {
    private String error;
    private String tag;
    /**
     * Date and time are kept as separate strings and stored as given; nothing here formats them.
     */
    private String date;
    private String time;
    /**
     * A primitive int, so a bean whose line was never set stores 0.
     */
    private int lineNumber;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("error_log");
        holder.getValues().put("error_text", getError());
        holder.getValues().put("tag", getTag());
        holder.getValues().put("error_date", getDate());
        holder.getValues().put("error_time", getTime());
        holder.getValues().put("line_number", getLineNumber());
        // The sync flag is stored as 1 for true and 0 for false.
        holder.getValues().put("sync", isSync() ? 1 : 0);
    }
}
