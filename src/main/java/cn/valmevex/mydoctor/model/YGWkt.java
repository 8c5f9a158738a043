package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.utils.DateUtils;

import java.util.Date;

/**
 * An audio lesson. status holds a Status name. audioLength is the recording length in seconds.
 */
public class YGWkt extends Entity {

    public enum Status {
        /** On air now. */
        START,
        /** Over; the recording can be replayed. */
        FINISH,
        /** Not started yet; starts at startTime. */
        COMING
    }

    public String name;
    public String status;
    public String content;
    public String historyContent;
    public String cover;
    public String audio;
    public long audioLength;
    public Date startTime;
    public YGWktCategory category;
    public YGWkt next;
    public boolean share;
    public String shareTitle;
    public String shareContent;
    public String shareImg;

    /**
     * The recording length as "hh:mm:ss", e.g. 3723 seconds give "01:02:03".
     */
    public String getAudioLengthStr() {
        return DateUtils.formatDuration(audioLength * 1000);
    }
}
