// Stand-in for the Hyphenate IM SDK (not served): group change listener kept by the in-memory group manager.
package com.hyphenate;

public interface EMGroupChangeListener {
    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroyed(String groupId, String groupName);
}
