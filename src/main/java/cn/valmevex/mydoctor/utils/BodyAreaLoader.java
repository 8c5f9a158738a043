package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.util.Xml;

import cn.valmevex.mydoctor.model.BodyArea;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads the clickable areas of a body picture from its xml asset. Each &lt;area&gt; element gives
 * one BodyArea: attributes id, bodyPart, points and points2 (comma-separated x,y pairs in image
 * pixels); nested &lt;area&gt; elements are its sub-areas. The document element is the root area.
 *
 * <pre>
 * &lt;area id="body"&gt;
 *     &lt;area id="head" bodyPart="头部" points="120,10,200,10,200,90,120,90"/&gt;
 * &lt;/area&gt;
 * </pre>
 */
public class BodyAreaLoader {

    private static BodyAreaLoader instance;

    private BodyAreaLoader() {
    }

    public static synchronized BodyAreaLoader get(Context context) {
        if (instance == null) {
            instance = new BodyAreaLoader();
        }
        return instance;
    }

    /**
     * The root area of the document, or null when the stream is null or not a valid document.
     */
    public BodyArea load(InputStream input) {
        if (input == null) {
            return null;
        }
        BodyArea root = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            Deque<BodyArea> stack = new ArrayDeque<BodyArea>();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    BodyArea area = new BodyArea();
                    area.areaId = parser.getAttributeValue(null, "id");
                    area.bodyPart = parser.getAttributeValue(null, "bodyPart");
                    area.points = parsePoints(parser.getAttributeValue(null, "points"));
                    area.points2 = parsePoints(parser.getAttributeValue(null, "points2"));
                    if (stack.isEmpty()) {
                        root = area;
                    } else {
                        stack.peek().areas.add(area);
                    }
                    stack.push(area);
                } else if (event == XmlPullParser.END_TAG) {
                    stack.pop();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return root;
    }

    /**
     * "1, 2,3" gives {1, 2, 3}; a missing or empty value gives null.
     */
    private static int[] parsePoints(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        String[] parts = value.trim().split("\\s*,\\s*");
        int[] points = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            points[i] = Integer.parseInt(parts[i]);
        }
        return points;
    }
}
