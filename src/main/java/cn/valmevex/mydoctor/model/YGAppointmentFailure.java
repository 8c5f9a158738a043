package cn.valmevex.mydoctor.model;

/**
 * One reason in the appointment failure list. type 1 is a fixed reason shown by its text, type 2
 * is the free-text reason whose desc the user types.
 */
public class YGAppointmentFailure {

    public String text;
    public String desc;
    public boolean select;
    public int type;
}
