package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bars that move with the sound being played: updateWave takes the FFT bytes of an audio
 * Visualizer and draws one bar per frequency band. setStart(false) lets the bars drop to rest.
 */
public class VisualizerWaveView extends View {

    private static final int BAR_COUNT = 16;

    private final float[] levels = new float[BAR_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started = false;

    public VisualizerWaveView(Context context) {
        this(context, null);
    }

    public VisualizerWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(0xFF2AB39A);
    }

    public void setStart(boolean start) {
        this.started = start;
        if (!start) {
            for (int i = 0; i < BAR_COUNT; i++) {
                levels[i] = 0f;
            }
        }
        invalidate();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * fft holds the real and imaginary parts of each band in turn, as Visualizer gives them; each
     * bar shows the magnitude of its band, 0 to 1.
     */
    public void updateWave(byte[] fft) {
        if (!started || fft == null || fft.length < 4) {
            return;
        }
        int bands = fft.length / 2;
        int perBar = Math.max(1, bands / BAR_COUNT);
        for (int bar = 0; bar < BAR_COUNT; bar++) {
            float max = 0f;
            for (int k = 0; k < perBar; k++) {
                int band = 1 + bar * perBar + k;
                if (band * 2 + 1 >= fft.length) {
                    break;
                }
                float re = fft[band * 2];
                float im = fft[band * 2 + 1];
                max = Math.max(max, (float) Math.hypot(re, im));
            }
            levels[bar] = Math.min(1f, max / 128f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float slot = (float) width / BAR_COUNT;
        float barWidth = slot * 0.6f;
        float minHeight = Math.max(2f, height * 0.05f);
        for (int i = 0; i < BAR_COUNT; i++) {
            float barHeight = Math.max(minHeight, levels[i] * height);
            float left = i * slot + (slot - barWidth) / 2f;
            canvas.drawRect(left, height - barHeight, left + barWidth, height, paint);
        }
    }
}
