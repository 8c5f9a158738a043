// Stand-in for the Hyphenate IM SDK (not served): groups and group listeners kept in memory.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EMGroupManager {
    private final EMClient client;
    private final LinkedHashMap<String, EMGroup> groups = new LinkedHashMap<>();
    private final List<EMGroupChangeListener> listeners = new ArrayList<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public void loadAllGroups() {
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    /** There is no server: answers from the groups kept in memory. */
    public EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
        return getGroup(groupId);
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return getAllGroups();
    }

    public synchronized void joinGroup(String groupId) throws HyphenateException {
        String user = client.getCurrentUser();
        if (user == null) {
            throw new HyphenateException(201, "not logged in");
        }
        EMGroup group = groups.get(groupId);
        if (group == null) {
            group = new EMGroup(groupId, user);
            groups.put(groupId, group);
        }
        group.addMember(user);
    }

    public synchronized void addGroupChangeListener(EMGroupChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    synchronized void clear() {
        groups.clear();
    }
}
