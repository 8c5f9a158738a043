// Stand-in for the material-intro library fork (not served), under the renamed name the app calls: extra drawing over the focus.
package co.mobiwise.materialintro.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface a_2 {
    void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(RectF focusRect, Canvas canvas, Paint paint);
}
