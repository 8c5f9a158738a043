package cn.valmevex.mydoctor.utils.init;

import cn.valmevex.mydoctor.application.ValmevexApplication;

/**
 * 应用程序初始化检查
 * 
 */
public class ApplicationInitChecker {
	private static ApplicationInitChecker instance;

	private ApplicationInitChecker() {
	}

	public static ApplicationInitChecker getInstance() {
		if (instance == null) {
			synchronized (ApplicationInitChecker.class) {
				if (instance == null) {
					instance = new ApplicationInitChecker();
				}
			}
		}
		return instance;
	}

	/**
	 * The app counts as initialized only once ValmevexApplication holds a current user, so this is
	 * false until one is set.
	 */
	public boolean isAppInitialized() {
		return ValmevexApplication.getInstance().getCurrentUser() != null;
	}
}
