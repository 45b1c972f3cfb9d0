/*
 * Plain holders shaped like a body keypoint response, with snake_case field names matching its
 * keys. Each BodyInfo pairs named keypoints, each an x, y and score, with a bounding box given as
 * left, top, width, height and its own score. person_num is stored separately and is not derived
 * from the list.
 */
package com.zenbelor.scanner.model;

import java.util.List;

public class BodyData {
    public int person_num;
    public List<BodyInfo> person_info;

    public static class BodyInfo {
        public BodyPart body_parts;
        public Location location;
    }

    public static class BodyPart {
        public PartInfo left_ear;
        public PartInfo right_ear;
        public PartInfo nose;
        public PartInfo left_eye;
        public PartInfo right_eye;
        public PartInfo left_mouth_corner;
        public PartInfo right_mouth_corner;
        public PartInfo top_head;
        public PartInfo left_shoulder;
        public PartInfo right_shoulder;

        public static class PartInfo {
            public float x;
            public float y;
            public float score;
        }
    }

    public static class Location {
        public float left;
        public float top;
        public float width;
        public float height;
        public float score;
    }
}
