package cn.valmevex.mydoctor.activity.commodity;

class CommodityListActivity$2$2 implements Runnable {
	final CommodityListActivity$2 owner;

	CommodityListActivity$2$2(CommodityListActivity$2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// On the UI thread, hides the list and shows emptyView.
		this.owner.activity.showEmptyState();
	}
}
