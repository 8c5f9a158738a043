// Stand-in for the Youzan shop SDK page event base (not served).
package com.youzan.androidsdk.event;

public interface Event {
}
