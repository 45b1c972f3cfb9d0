package com.zenbelor.scanner.model;

/**
 * One category of the history grid: its picture, name and recognition type.
 */
public class HistoryItem {
    /**
     * Final fields keep a tile's category fixed once it is built.
     */
    public final int icon;
    public final String name;
    public final int type;

    public HistoryItem(int icon, String name, int type) {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }
}
