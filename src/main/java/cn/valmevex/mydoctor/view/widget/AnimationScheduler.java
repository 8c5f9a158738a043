/*
 * Runs a Runnable once after a 16 ms delay by wrapping it in a message with code 1000 and sending
 * it to a shared Handler, which casts the message object back and runs it.
 */
package cn.valmevex.mydoctor.view.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 动画计时调度器
 */
public class AnimationScheduler {
    /**
     * Created when the class is initialised, so it dispatches on the Looper of the thread that
     * first loads this class.
     */
    private final static Handler handler = new MessageHandler();

    public static void postDelayed(Runnable runnable){
        Message message = new Message();
        message.what = 1000;
        message.obj = runnable;
        handler.sendMessageDelayed(message, 16);
    }

    /**
     * Message Handler
     */
    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // A message without a Runnable is dropped.
                    if (msg.obj == null)
                        return;
                    Runnable runnable = (Runnable) msg.obj;
                    runnable.run();
                    break;

                default:
                    break;
            }
        }
    }
}
