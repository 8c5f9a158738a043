package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * One day of the sign-in series: day number (from 1), its points, and "COMPLETED" once signed.
 */
public class YGMissionSign extends Entity {

    public int day;
    public int score;
    public String status;
}
