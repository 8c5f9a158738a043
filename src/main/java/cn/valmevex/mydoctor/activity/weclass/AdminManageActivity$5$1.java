package cn.valmevex.mydoctor.activity.weclass;

class AdminManageActivity$5$1 implements Runnable {
    final AdminManageActivity$5 handler;

    AdminManageActivity$5$1(AdminManageActivity$5 handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Leaving delete mode puts the user's own entry back and re-sorts the shortened list.
        this.handler.activity.dismissLoading();
        this.handler.activity.cancelDeleteMode();
    }
}
