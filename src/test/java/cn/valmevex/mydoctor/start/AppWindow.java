package cn.valmevex.mydoctor.start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.activity.SplashActivity;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.utils.SpUtils;
import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README, start.sh): runs the app from its launcher under Robolectric
 * against the backend replacement, shows the top screen in a window (clicks and typed keys are
 * forwarded) and writes a PNG of each new screen to target/screens. Not a test: surefire only
 * runs it when named with -Dtest=AppWindow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWindow {
    private final ConcurrentLinkedQueue<Runnable> input = new ConcurrentLinkedQueue<>();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private volatile BufferedImage frameImage;
    private volatile boolean closed;

    @Test
    public void run() throws Exception {
        // The runner sets headless mode; a window needs it off before AWT is first used.
        if (System.getenv("DISPLAY") != null) {
            System.setProperty("java.awt.headless", "false");
        }
        BackendServer server = BackendServer.start(0);
        SpUtils.putString(RuntimeEnvironment.getApplication(), "yg_config", "api_host_key", server.address());
        ApiUrls.init();
        // The user accepts the permissions the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        File screens = new File("target/screens");
        screens.mkdirs();
        long seconds = Long.getLong("app.seconds", 600);
        JPanel panel = GraphicsEnvironment.isHeadless() ? null : openWindow();

        open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        long endReal = System.currentTimeMillis() + seconds * 1000;
        String lastShot = "";
        int shot = 0;
        while (!closed && System.currentTimeMillis() < endReal) {
            Runnable r;
            while ((r = input.poll()) != null) {
                r.run();
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            AppTestCase.runStartedServices();
            follow();
            Activity top = stack.peek().get();
            frameImage = render(top);
            Dialog dialog = ShadowDialog.getLatestDialog();
            String name = top.getClass().getSimpleName() + (dialog != null && dialog.isShowing() ? "-dialog" : "");
            if (!name.equals(lastShot)) {
                // Let the new screen load for a moment before its picture is taken.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                Thread.sleep(1500);
                shadowOf(Looper.getMainLooper()).idle();
                frameImage = render(top);
                ImageIO.write(frameImage, "png", new File(screens, String.format("%02d-%s.png", ++shot, name)));
                lastShot = name;
            }
            if (panel != null) {
                panel.repaint();
            }
            Thread.sleep(50);
        }
        server.stop();
    }

    /** Starts the activities the top one launched, and drops the ones that finished. */
    private void follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                open(cls, next);
            } catch (Exception e) {
                System.err.println("not started: " + next + ": " + e);
            }
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
        }
    }

    private void open(Class<? extends Activity> cls, Intent intent) {
        if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
            stack.peek().pause().stop();
        } else if (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The screen, with a showing dialog drawn centred over it. */
    private static BufferedImage render(Activity top) {
        int w = 540;
        int h = 960;
        View decor = top.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        View dialog = dialogView();
        if (dialog != null) {
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate(dialog.getLeft(), dialog.getTop());
            dialog.draw(canvas);
            canvas.restore();
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }

    private JPanel openWindow() throws Exception {
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (frameImage != null) {
                    g.drawImage(frameImage, 0, 0, null);
                }
            }
        };
        panel.setPreferredSize(new Dimension(540, 960));
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                float x = e.getX();
                float y = e.getY();
                input.add(() -> tap(x, y));
            }
        });
        panel.setFocusable(true);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent e) {
                char c = e.getKeyChar();
                input.add(() -> type(c));
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("MyDoctor");
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosed(java.awt.event.WindowEvent e) {
                    closed = true;
                }
            });
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
            panel.requestFocusInWindow();
        });
        return panel;
    }

    /** The decor view of a showing dialog, laid out centred on the screen, or null. */
    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View view = dialog.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(486, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST));
        int left = (540 - view.getMeasuredWidth()) / 2;
        int top = (960 - view.getMeasuredHeight()) / 2;
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        return view;
    }

    private void tap(float x, float y) {
        View decor = stack.peek().get().getWindow().getDecorView();
        View dialog = dialogView();
        if (dialog != null) {
            decor = dialog;
            x -= dialog.getLeft();
            y -= dialog.getTop();
        }
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void type(char c) {
        Activity top = stack.peek().get();
        if (c == '\b') {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            return;
        }
        if (c == 27) {
            top.onBackPressed();
            return;
        }
        KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[]{c});
        if (events == null) {
            View focus = top.getCurrentFocus();
            if (focus instanceof android.widget.EditText) {
                ((android.widget.EditText) focus).append(String.valueOf(c));
            }
            return;
        }
        for (KeyEvent event : events) {
            top.dispatchKeyEvent(event);
        }
    }
}
