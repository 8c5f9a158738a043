package cn.valmevex.mydoctor.activity.weclass;

class AdminManageActivity$3$1 implements Runnable {
    final AdminManageActivity$3 handler;

    AdminManageActivity$3$1(AdminManageActivity$3 handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // This runs on the UI thread, so the list and the refresh spinner are updated there.
        this.handler.activity.onMembersLoaded();
    }
}
