package cn.valmevex.mydoctor.activity.commodity;

class CommodityListActivity$2$3 implements Runnable {
	final CommodityListActivity$2 owner;

	CommodityListActivity$2$3(CommodityListActivity$2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Same as the success path, with "all" as the first page.
		this.owner.activity.setupViewPager();
		this.owner.activity.showListState();
	}
}
