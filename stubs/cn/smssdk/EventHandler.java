// Stand-in for the Mob SMS verification SDK event handler (not served).
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
