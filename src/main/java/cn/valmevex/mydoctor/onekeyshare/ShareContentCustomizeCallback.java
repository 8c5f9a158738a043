/*
 * Declares a single callback that receives the target Platform together with the ShareParams about
 * to be shared.
 */
package cn.valmevex.mydoctor.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享操作回调，可以在分享的时候动态改变分享内容
 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
