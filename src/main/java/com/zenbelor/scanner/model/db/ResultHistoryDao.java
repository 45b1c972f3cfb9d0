/*
 * Wraps an ORMLite DAO for result history rows so callers can save, list and delete records by
 * type. insertHistoryItem works as an upsert keyed on localPath plus type, queryHistoryByType
 * returns rows newest first, and the two delete methods clear one type or all rows. Each
 * SQLException is caught and its stack trace printed rather than thrown.
 */
package com.zenbelor.scanner.model.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResultHistoryDao {
    private Dao<ResultHistoryTableBean, Integer> dao = null;
    
    public ResultHistoryDao(Context context) {
        try {
            // If fetching the DAO fails, the trace is printed and dao stays null.
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            dao = helper.getDao(ResultHistoryTableBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 插入或更新历史记录项
     * @param item 历史记录项
     */
    public void insertHistoryItem(ResultHistoryTableBean item) {
        try {
            // 检查是否已存在相同localPath和type的记录
            List<ResultHistoryTableBean> existingItems = dao.queryBuilder()
                    .where().eq("localPath", item.getLocalPath())
                    .and().eq("type", item.getType())
                    .query();
            
            // The strings given to eq are column names. When a match exists, only the first row is
            // changed, and only result, time and title are copied from item; its other fields are
            // ignored.
            if (existingItems != null && !existingItems.isEmpty()) {
                // 更新已存在的记录
                ResultHistoryTableBean existingItem = existingItems.get(0);
                existingItem.setResult(item.getResult());
                existingItem.setTime(item.getTime());
                existingItem.setTitle(item.getTitle());
                dao.update(existingItem);
            } else {
                // 插入新记录
                dao.create(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 根据类型查询历史记录列表
     * @param type 类型标识
     * @return 历史记录列表
     */
    public List<ResultHistoryTableBean> queryHistoryByType(int type) {
        List<ResultHistoryTableBean> items = null;
        try {
            items = dao.queryBuilder()
                    .where().eq("type", type)
                    .query();
            
            // 按时间戳降序排序
            if (items != null && !items.isEmpty()) {
                // Swapping the arguments to Long.compare gives descending order: times 100, 300,
                // 200 come back as 300, 200, 100.
                items.sort((o1, o2) -> Long.compare(o2.getTime(), o1.getTime()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure callers get an empty list instead of null.
            items = new ArrayList<>();
        }
        return items;
    }
    
    /**
     * 根据类型删除历史记录
     * @param type 类型标识
     */
    public void deleteHistoryByType(int type) {
        try {
            // Loads the matching rows first, then deletes that collection in one call.
            List<ResultHistoryTableBean> items = dao.queryForEq("type", type);
            dao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 删除所有历史记录
     */
    public void deleteAllHistory() {
        try {
            // A delete builder with no where clause removes every row in the table.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
