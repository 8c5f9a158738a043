package cn.valmevex.mydoctor.activity.commodity;

class CommodityListActivity$2$1 implements Runnable {
	final CommodityListActivity$2 owner;

	CommodityListActivity$2$1(CommodityListActivity$2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Builds the pager on the UI thread once categories is set.
		this.owner.activity.setupViewPager();
		this.owner.activity.showListState();
	}
}
