package cn.valmevex.mydoctor.easemob.domain;

/**
 * Per user and group chat settings kept on the device: whether the group notice was already
 * inserted into the chat and whether do-not-disturb is on.
 */
public class UserGroupNotice {

    public String id;
    public String groupID;
    public String userID;
    public boolean hasSendNotice;
    public boolean hasOpenDoNotDisturb;
}
