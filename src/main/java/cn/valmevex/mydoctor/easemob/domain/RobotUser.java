package cn.valmevex.mydoctor.easemob.domain;

/**
 * A robot chat account; the chat screen only asks whether a user name is one of them.
 */
public class RobotUser {
}
