/*
 * Hosts a browser page that teaches the user where the input bar is and may warn about closing a
 * question. After the base setup, initListeners first shows an intro mask over inputLayout and
 * then checks a stored timestamp. The timestamp lives in the "yg_config" preferences under
 * "chun_yu_close_question" and is rewritten on every visit, so each check compares against the
 * previous visit.
 */
package cn.valmevex.mydoctor.activity.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.intro.IntroHelper;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import co.mobiwise.materialintro.a.c;
import co.mobiwise.materialintro.b.a_2;

import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.Date;

public class ChunYuActivity extends BaseBrowserActivity {

    LinearLayout inputLayout;

    /**
     * Static accessor that lets the anonymous callbacks below read this activity's context field.
     */
    static Context contextOf(ChunYuActivity chunYuActivity) {
        return chunYuActivity.context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_chun_yu;
    }

    @Override
    protected void initData() {
        super.initData();
        inputLayout = (LinearLayout) findViewById(R.id.ll_input);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Uses inputLayout, which initData looks up, as the view the intro highlights.
        showInputIntro();
        showCloseQuestionDialog();
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void showTitle() {
        title = getResources().getString(R.string.nav_title_chun_yu);
        super.showTitle();
    }


    private void showInputIntro() {
        final ChunYuActivity activity = this;
        // The two text callbacks of the first listener are left empty; only the drawing callback
        // of the second listener does work.
        IntroHelper.showIntro(this, inputLayout, "chun_yu_mask_input", new c() {

            @Override
            public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String s) {

            }

            @Override
            public void 人之初(String s) {

            }
        }, new a_2() {
            @Override
            public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(RectF canvasRect, Canvas canvas, Paint mEraser) {
                // Skips drawing when either argument is missing, and skips it when the drawable
                // fails to decode.
                if (canvasRect != null && canvas != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(contextOf(activity).getResources(), R.drawable.a_chu_yu_mask_input);
                    if (bitmap != null) {
                        // Centres the image horizontally and puts its bottom a sixth of its height
                        // above the highlighted area: with a 1080 px screen, a 600x300 image and a
                        // top of 900, x is 240 and y is 900 - 350 = 550, so the image ends at 850.
                        canvas.drawBitmap(bitmap, ((ScreenUtil.getScreenWidth() - bitmap.getWidth()) / 2), canvasRect.top - 7 * bitmap.getHeight() / 6, null);
                    }
                }

            }
        });
    }

    private void showCloseQuestionDialog() {
        // An empty default marks a first visit, which stores an earlier time (offset -1) and shows
        // no dialog.
        final String str = SpUtils.getString2(this, "yg_config", "chun_yu_close_question", "");
        if (StringUtils2.isNullOrEmpty(str)) {
            saveCloseQuestionTime(DateUtils.getDateByOffset(-1).getTime());
        } else {
            Date date = DateUtils.parseDateWithPattern(str, "yyyy-MM-dd HH:mm:ss");
            if (date != null) {
                int diff[] = DateUtils.getDateDiff(date);
                // Shows the dialog only when getDateDiff returns exactly three values and at least
                // one is positive; a stored value that fails to parse shows nothing.
                if (diff.length == 3 && (diff[0] > 0 || diff[1] > 0 || diff[2] > 0)) {
                    DialogHelper.showOrdinaryDialog(this, "", getString(R.string.a_chun_yu_close_question_info), "", getString(R.string.common_info_i_know), false, new DialogHelper.ActionListener() {

                        @Override
                        public void onAction(int id) {

                        }
                    });
                }
            }
            // Runs whether or not the dialog appeared, so even an unparseable value is replaced by
            // the current time.
            saveCloseQuestionTime(new Date());
        }
    }

    private void saveCloseQuestionTime(Date date) {
        SpUtils.putString(this, "yg_config", "chun_yu_close_question", DateUtils.formatDateWithPattern(date, "yyyy-MM-dd HH:mm:ss"));
    }
}
