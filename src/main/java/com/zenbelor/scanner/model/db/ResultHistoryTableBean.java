/*
 * ORMLite entity for the result_history table. Each field is a column and the getters and setters
 * carry the values. The implicit no-argument constructor lets ORMLite build the rows it reads.
 */
package com.zenbelor.scanner.model.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One saved recognition; the column names are the field names, which ResultHistoryDao queries.
 */
@DatabaseTable(tableName = "result_history")
public class ResultHistoryTableBean {

    /**
     * Assigned by the database on insert; a new bean holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String localPath;
    /**
     * The recognition type id, which HistoryHolder passes to the result screen as EXTRA_TYPE_ID.
     */
    @DatabaseField
    private int type;
    @DatabaseField
    private String title;
    @DatabaseField
    private String result;
    /**
     * Milliseconds since the epoch, which HistoryHolder formats as a date and time.
     */
    @DatabaseField
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
