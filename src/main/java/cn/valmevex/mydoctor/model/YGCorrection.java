package cn.valmevex.mydoctor.model;

/**
 * One option of the correction report screen. Type 1 is a fixed text option, type 2 the
 * free-text option whose text the user types into desc.
 */
public class YGCorrection {

    public String text;
    public String desc;
    public int type;
    public boolean select;
}
