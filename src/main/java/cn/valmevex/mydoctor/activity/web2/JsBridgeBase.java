/*
 * Common superclass for the JavaScript bridge objects; it adds no members.
 */
package cn.valmevex.mydoctor.activity.web2;

public class JsBridgeBase {

    public JsBridgeBase() {
        super();
    }
}
