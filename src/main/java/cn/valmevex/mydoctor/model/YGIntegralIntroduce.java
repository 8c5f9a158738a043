/*
 * Plain data holder extending Entity, with public title and desc text plus one boolean flag.
 */
package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

public class YGIntegralIntroduce extends Entity {

    public String title;
    public String desc;

    /**
     * 是否跳转到任务列表界面
     */
    public boolean isToTask;
}
