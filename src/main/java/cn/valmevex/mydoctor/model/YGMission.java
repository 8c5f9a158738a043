package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A points task. status is "COMPLETED" once done; score is the points it gives.
 */
public class YGMission extends Entity {

    public String title;
    public String desc;
    public String status;
    public int score;
    public String categoryId;
    public Category category;

    /**
     * The group a task is listed under. JsonEntityMapper loads it by "_type" "Mission$Category".
     */
    public static class Category extends Entity {

        public String name;
    }
}
