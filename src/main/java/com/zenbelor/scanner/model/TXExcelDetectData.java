/*
 * Gson model of the table reply: Response holds the detected tables, each table holds its type and
 * cells, and each cell holds its text.
 */
package com.zenbelor.scanner.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Tencent Cloud RecognizeTableOCR reply.
 */
public class TXExcelDetectData extends JsonParcelable {
    @SerializedName("Response")
    public Response response;

    public static class Response {
        @SerializedName("TableDetections")
        public List<TableDetection> tableDetections;
    }

    public static class TableDetection {
        /** 0 for a header row. */
        @SerializedName("Type")
        public Integer type;
        @SerializedName("Cells")
        public List<Cell> cells;
    }

    public static class Cell {
        @SerializedName("Text")
        public String text;
    }
}
