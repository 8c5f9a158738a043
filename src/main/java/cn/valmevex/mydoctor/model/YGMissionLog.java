package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * The result of reporting a task: status is "SUCCESSFULLY" when points were given, score is how
 * many.
 */
public class YGMissionLog extends Entity {

    public String status;
    public int score;
    public YGMission mission;
}
