/*
 * Orders YGWktGroupMember objects by firstLetter, placing any member whose letter is "#" after all
 * others. Among "#" members it compares nickName, and a null nickName sorts later. compare() casts
 * both arguments, so any other type throws ClassCastException.
 */
package cn.valmevex.mydoctor.utils;

import cn.valmevex.mydoctor.model.YGWktGroupMember;

import java.util.Comparator;

public class GroupMemberComparator implements Comparator<Object> {


    @Override
    public int compare(Object lhs, Object rhs) {
        // Only one member's firstLetter is null-checked, and only for being "#"; both firstLetter
        // values must be non-null.
        return compareMembers((YGWktGroupMember) lhs, (YGWktGroupMember) rhs);
    }

    public int compareMembers(YGWktGroupMember member1, YGWktGroupMember member2) {
        int flag = 0;
        if (member1.firstLetter.equals("#")) {
            if (member2.firstLetter.equals("#")) {// 都是#，根据nick比较大小
                if (member1.nickName != null) {
                    if (member2.nickName != null) {
                        flag = member1.nickName.compareTo(member2.nickName);
                    } else {
                        flag = -1;
                    }
                } else {
                    // A null nickName on member1 gives 1 regardless of member2's nickName.
                    flag = 1;
                }
            } else {
                flag = 1;
            }
        } else if (member2.firstLetter.equals("#")) {// member2是#，member1在前
            flag = -1;
        } else {// 都不是#，根据首字母
            // For example, "A" against "C" gives a negative result, so "A" sorts first.
            flag = member1.firstLetter.compareTo(member2.firstLetter);
        }

        return flag;
    }

}
