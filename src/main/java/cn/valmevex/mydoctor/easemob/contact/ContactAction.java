/*
 * Groups an Action enum naming two contact operations, DEL and UPGRADE.
 */
package cn.valmevex.mydoctor.easemob.contact;

/**
 * 通讯录操作对象
 */
public class ContactAction {

    public enum Action {
        DEL,
        UPGRADE
    }
}
