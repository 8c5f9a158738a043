package cn.valmevex.mydoctor.model;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * Hit-test shape built from int x,y pairs in a Path, tested by rectangle bounds or region.
 */
public class BodyArea$CheckArea
{

    private final Path path;
    private final boolean isRectF;
    final BodyArea bodyArea;

    BodyArea$CheckArea(BodyArea bodyarea, int ai[])
    {
        bodyArea = bodyarea;
        path = new Path();
        boolean flag;
        // Four ints are two opposite corners, e.g. {10,20,110,80}; isInArea then tests bounds
        // 10..110 by 20..80.
        if(ai.length == 4)
            flag = true;
        else
            flag = false;
        isRectF = flag;
        drawPath(ai);
    }

    /**
     * Joins two outlines in one path; the result is never treated as a rectangle.
     */
    private BodyArea$CheckArea(BodyArea bodyarea, int ai[], int ai1[])
    {
        bodyArea = bodyarea;
        path = new Path();
        isRectF = false;
        drawPath(ai);
        drawPath(ai1);
    }

    // The array holds x,y pairs; the first pair starts the outline, the rest extend it
	private void drawPath(int as[])
    {
        if(path != null)
        {
            // Expects an even-length array; each step consumes one x,y pair.
            int l = as.length;
            for(int i = 0; i < l; i += 2)
                switch(i)
                {
                default:
                    path.lineTo(as[i], as[i + 1]);
                    break;
                case 0: // '\0'
                    path.moveTo(as[i], as[i + 1]);
                    break;
                }

            // close() joins the last point back to the first, making each outline a closed shape.
            path.close();
        }
    }

    public Path getPath()
    {
        return path;
    }

    public boolean isInArea(RectF rectf, float f, float f1)
    {
        boolean flag = false;
        if(path != null)
        {
            // rectf is caller-supplied scratch, overwritten with the path bounds on every call.
            rectf.setEmpty();
            path.computeBounds(rectf, true);
            if(isRectF)
                flag = rectf.contains(f, f1);
            else
            {
                Region region = new Region();
                region.setPath(path, region);
                // Other shapes are clipped to their integer bounds and the point is truncated,
                // e.g. (10.9, 5.2) tests as (10, 5).
                region.setPath(path, new Region((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.bottom));
                flag = region.contains((int)f, (int)f1);
            }
        }
        return flag;
    }
}
