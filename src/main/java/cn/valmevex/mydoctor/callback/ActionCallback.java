/*
 * Callback with a single no-argument method that is run when an action happens.
 */
package cn.valmevex.mydoctor.callback;

public interface ActionCallback {

	public void onAction();
}
