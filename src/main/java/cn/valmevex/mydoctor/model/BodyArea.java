package cn.valmevex.mydoctor.model;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One clickable area of the body picture, with its sub-areas. The outline is a list of int x,y
 * pairs in image pixels; an area may have a second outline joined to the first (e.g. both arms).
 * The Parcel constructor and writeToParcel keep the same field order.
 */
public class BodyArea implements Parcelable {

    public String areaId;
    /**
     * Body part name passed to the symptom screen when the area is tapped.
     */
    public String bodyPart;
    /**
     * x,y pairs of the outline; four ints are two opposite corners of a rectangle.
     */
    public int[] points;
    /**
     * x,y pairs of an optional second outline.
     */
    public int[] points2;
    /**
     * Never null, so the area tree can be walked without checks.
     */
    public List<BodyArea> areas = new ArrayList<BodyArea>();

    private CheckArea checkArea;

    public BodyArea() {
    }

    /**
     * The hit-test shape built from the outline(s), created on first use; null without an outline,
     * so such an area can be reported but never hit.
     */
    public CheckArea getCheckArea() {
        if (checkArea == null && points != null && points.length >= 2) {
            if (points2 != null && points2.length >= 2) {
                checkArea = new CheckArea(this, points, points2);
            } else {
                checkArea = new CheckArea(this, points);
            }
        }
        return checkArea;
    }

    protected BodyArea(Parcel in) {
        areaId = in.readString();
        bodyPart = in.readString();
        points = in.createIntArray();
        points2 = in.createIntArray();
        areas = in.createTypedArrayList(CREATOR);
        if (areas == null) {
            areas = new ArrayList<BodyArea>();
        }
    }

    /**
     * Parcel creator. newArray returns an array of the requested length with null elements.
     */
    public static final Parcelable.Creator<BodyArea> CREATOR = new Parcelable.Creator<BodyArea>() {

        @Override
        public BodyArea createFromParcel(Parcel parcel)
        {
            return new BodyArea(parcel);
        }

        @Override
        public BodyArea[] newArray(int i)
        {
            return new BodyArea[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(areaId);
        dest.writeString(bodyPart);
        dest.writeIntArray(points);
        dest.writeIntArray(points2);
        dest.writeTypedList(areas);
    }

    /**
     * Hit-test shape built from int x,y pairs in a Path, tested by rectangle bounds or region.
     */
    public static class CheckArea
    {

        private final Path path;
        private final boolean isRectF;
        final BodyArea bodyArea;

        CheckArea(BodyArea bodyarea, int ai[])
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
        private CheckArea(BodyArea bodyarea, int ai[], int ai1[])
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
}
