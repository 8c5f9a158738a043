package cn.valmevex.mydoctor.activity.insurance;

/**
 * Posted to the UI thread to fill the screen after the item loads.
 */
class InsuranceSaleDetailActivity$3$1 implements Runnable {
	final InsuranceSaleDetailActivity$3 outer;
	
	InsuranceSaleDetailActivity$3$1(InsuranceSaleDetailActivity$3 outer){
		this.outer = outer;
	}

                        @Override
                        public void run() {
                        	outer.activity.showLoginError();
                        }
}
