package com.valmevex.yuguolibrary.picture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * 把一段文本画成 Picture。
 * <p>
 * 文本是 SVG 标记时（图形验证码就是服务器返回的 SVG），按一个小的 SVG 子集解析并绘制：svg、g、path、
 * rect、circle、ellipse、line、polyline、polygon、text，以及 fill、stroke、stroke-width、opacity、
 * fill-opacity、stroke-opacity、fill-rule、font-size、text-anchor、transform 和 style 属性。
 * 图形按 viewBox 等比缩放并居中放进给定的矩形（preserveAspectRatio 的默认值 xMidYMid meet）。
 * 渐变、滤镜、引用等不支持，defs 之类的内容跳过。
 * <p>
 * 文本不是标记时，把它居中画成一行文字。
 * <p>
 * 标记有误时抛出 {@link PictureException}。
 */
public class TextPictureBuilder {

    private static final int DEFAULT_COLOR = Color.BLACK;

    private final PictureHolder holder;

    private TextPictureBuilder(PictureHolder holder) {
        this.holder = holder;
    }

    /**
     * 生成图片
     *
     * @param text   SVG 标记或普通文字
     * @param left   目标区域左边(px)
     * @param top    目标区域上边(px)
     * @param width  目标区域宽度(px)
     * @param height 目标区域高度(px)
     */
    public static TextPictureBuilder createPicture(String text, int left, int top, int width, int height) {
        RectF bounds = new RectF(left, top, left + width, top + height);
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(left + width, top + height);
        try {
            canvas.clipRect(bounds);
            String content = text == null ? "" : text.trim();
            if (content.startsWith("<")) {
                new SvgRenderer(canvas, bounds).render(content);
            } else {
                drawPlainText(canvas, bounds, content);
            }
        } finally {
            picture.endRecording();
        }
        PictureHolder holder = new PictureHolder(picture, bounds);
        holder.setClipRect(bounds);
        return new TextPictureBuilder(holder);
    }

    public Picture toPicture() {
        return holder.getPicture();
    }

    /**
     * 文字居中，字号取高度的 0.6，放不下时按宽度缩小
     */
    private static void drawPlainText(Canvas canvas, RectF bounds, String text) {
        if (text.length() == 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(DEFAULT_COLOR);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(bounds.height() * 0.6f);
        float textWidth = paint.measureText(text);
        if (textWidth > bounds.width() && textWidth > 0) {
            paint.setTextSize(paint.getTextSize() * bounds.width() / textWidth);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = bounds.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, bounds.centerX(), baseline, paint);
    }

    /**
     * 一个元素的绘制样式，子元素从父元素继承
     */
    private static class Style {
        Integer fill = DEFAULT_COLOR;      // null 表示 none
        Integer stroke = null;
        float strokeWidth = 1f;
        float opacity = 1f;
        float fillOpacity = 1f;
        float strokeOpacity = 1f;
        boolean evenOdd = false;
        float fontSize = 16f;
        String textAnchor = "start";
        Paint.Cap lineCap = Paint.Cap.BUTT;
        Paint.Join lineJoin = Paint.Join.MITER;

        Style copy() {
            Style s = new Style();
            s.fill = fill;
            s.stroke = stroke;
            s.strokeWidth = strokeWidth;
            s.opacity = opacity;
            s.fillOpacity = fillOpacity;
            s.strokeOpacity = strokeOpacity;
            s.evenOdd = evenOdd;
            s.fontSize = fontSize;
            s.textAnchor = textAnchor;
            s.lineCap = lineCap;
            s.lineJoin = lineJoin;
            return s;
        }
    }

    private static class SvgRenderer {
        private final Canvas canvas;
        private final RectF bounds;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 视口大小（用户坐标），百分比长度按它计算
        private float viewportWidth;
        private float viewportHeight;

        SvgRenderer(Canvas canvas, RectF bounds) {
            this.canvas = canvas;
            this.bounds = bounds;
            viewportWidth = bounds.width();
            viewportHeight = bounds.height();
        }

        void render(String markup) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(markup));
                parse(parser);
            } catch (XmlPullParserException e) {
                throw new PictureException(e);
            } catch (IOException e) {
                throw new PictureException(e);
            } catch (NumberFormatException e) {
                throw new PictureException(e);
            }
        }

        private void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            Deque<Style> styles = new ArrayDeque<Style>();
            Deque<Integer> saveCounts = new ArrayDeque<Integer>();
            boolean rootSeen = false;

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = localName(parser.getName());
                    if (isSkipped(name)) {
                        skipSubtree(parser);
                        event = parser.next();
                        continue;
                    }
                    Style style = styles.isEmpty() ? new Style() : styles.peek().copy();
                    applyStyle(parser, style);
                    int saveCount = canvas.save();

                    if (!rootSeen) {
                        rootSeen = true;
                        if ("svg".equals(name)) {
                            setupViewport(parser);
                        }
                    }
                    String transform = attr(parser, "transform");
                    if (transform != null) {
                        canvas.concat(parseTransform(transform));
                    }

                    if ("text".equals(name)) {
                        float x = length(parser, "x", viewportWidth, 0);
                        float y = length(parser, "y", viewportHeight, 0);
                        String content = readText(parser);
                        drawText(content, x, y, style);
                        canvas.restoreToCount(saveCount);
                        event = parser.next();
                        continue;
                    }

                    Path path = shape(name, parser);
                    if (path != null) {
                        drawPath(path, style);
                    }
                    styles.push(style);
                    saveCounts.push(saveCount);
                } else if (event == XmlPullParser.END_TAG) {
                    if (!saveCounts.isEmpty()) {
                        canvas.restoreToCount(saveCounts.pop());
                        styles.pop();
                    }
                }
                event = parser.next();
            }
        }

        /**
         * 按 viewBox（没有时按 width、height）把用户坐标等比缩放、居中到目标区域
         */
        private void setupViewport(XmlPullParser parser) {
            float minX = 0;
            float minY = 0;
            float vbWidth = -1;
            float vbHeight = -1;

            String viewBox = attr(parser, "viewBox");
            if (viewBox != null) {
                float[] v = parseNumbers(viewBox);
                if (v.length == 4 && v[2] > 0 && v[3] > 0) {
                    minX = v[0];
                    minY = v[1];
                    vbWidth = v[2];
                    vbHeight = v[3];
                }
            }
            if (vbWidth <= 0) {
                vbWidth = absoluteLength(attr(parser, "width"), bounds.width());
                vbHeight = absoluteLength(attr(parser, "height"), bounds.height());
            }
            if (vbWidth <= 0 || vbHeight <= 0) {
                return;
            }
            viewportWidth = vbWidth;
            viewportHeight = vbHeight;

            float scale = Math.min(bounds.width() / vbWidth, bounds.height() / vbHeight);
            float dx = bounds.left + (bounds.width() - vbWidth * scale) / 2;
            float dy = bounds.top + (bounds.height() - vbHeight * scale) / 2;
            canvas.translate(dx, dy);
            canvas.scale(scale, scale);
            canvas.translate(-minX, -minY);
        }

        private Path shape(String name, XmlPullParser parser) {
            Path path = new Path();
            if ("path".equals(name)) {
                String d = attr(parser, "d");
                if (d == null) {
                    return null;
                }
                new PathDataParser(d, path).parse();
            } else if ("rect".equals(name)) {
                float x = length(parser, "x", viewportWidth, 0);
                float y = length(parser, "y", viewportHeight, 0);
                float w = length(parser, "width", viewportWidth, 0);
                float h = length(parser, "height", viewportHeight, 0);
                if (w <= 0 || h <= 0) {
                    return null;
                }
                float rx = length(parser, "rx", viewportWidth, -1);
                float ry = length(parser, "ry", viewportHeight, -1);
                if (rx < 0) {
                    rx = ry;
                }
                if (ry < 0) {
                    ry = rx;
                }
                RectF rect = new RectF(x, y, x + w, y + h);
                if (rx > 0 && ry > 0) {
                    path.addRoundRect(rect, Math.min(rx, w / 2), Math.min(ry, h / 2), Path.Direction.CW);
                } else {
                    path.addRect(rect, Path.Direction.CW);
                }
            } else if ("circle".equals(name)) {
                float r = length(parser, "r", viewportWidth, 0);
                if (r <= 0) {
                    return null;
                }
                path.addCircle(length(parser, "cx", viewportWidth, 0), length(parser, "cy", viewportHeight, 0),
                        r, Path.Direction.CW);
            } else if ("ellipse".equals(name)) {
                float cx = length(parser, "cx", viewportWidth, 0);
                float cy = length(parser, "cy", viewportHeight, 0);
                float rx = length(parser, "rx", viewportWidth, 0);
                float ry = length(parser, "ry", viewportHeight, 0);
                if (rx <= 0 || ry <= 0) {
                    return null;
                }
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
            } else if ("line".equals(name)) {
                path.moveTo(length(parser, "x1", viewportWidth, 0), length(parser, "y1", viewportHeight, 0));
                path.lineTo(length(parser, "x2", viewportWidth, 0), length(parser, "y2", viewportHeight, 0));
            } else if ("polyline".equals(name) || "polygon".equals(name)) {
                String points = attr(parser, "points");
                if (points == null) {
                    return null;
                }
                float[] p = parseNumbers(points);
                if (p.length < 2) {
                    return null;
                }
                path.moveTo(p[0], p[1]);
                for (int i = 2; i + 1 < p.length; i += 2) {
                    path.lineTo(p[i], p[i + 1]);
                }
                if ("polygon".equals(name)) {
                    path.close();
                }
            } else {
                return null;
            }
            return path;
        }

        private void drawPath(Path path, Style style) {
            path.setFillType(style.evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
            if (style.fill != null) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(withAlpha(style.fill, style.opacity * style.fillOpacity));
                canvas.drawPath(path, paint);
            }
            if (style.stroke != null && style.strokeWidth > 0) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.strokeWidth);
                paint.setStrokeCap(style.lineCap);
                paint.setStrokeJoin(style.lineJoin);
                paint.setColor(withAlpha(style.stroke, style.opacity * style.strokeOpacity));
                canvas.drawPath(path, paint);
            }
        }

        private void drawText(String text, float x, float y, Style style) {
            if (text == null || text.trim().length() == 0) {
                return;
            }
            text = text.trim().replaceAll("\\s+", " ");
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(style.fontSize);
            if ("middle".equals(style.textAnchor)) {
                paint.setTextAlign(Paint.Align.CENTER);
            } else if ("end".equals(style.textAnchor)) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
            }
            if (style.fill != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(withAlpha(style.fill, style.opacity * style.fillOpacity));
                canvas.drawText(text, x, y, paint);
            }
            if (style.stroke != null && style.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.strokeWidth);
                paint.setColor(withAlpha(style.stroke, style.opacity * style.strokeOpacity));
                canvas.drawText(text, x, y, paint);
            }
        }

        // ---------------- 属性 ----------------

        private void applyStyle(XmlPullParser parser, Style style) {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                applyProperty(style, localName(parser.getAttributeName(i)), parser.getAttributeValue(i));
            }
            // style 属性优先于同名的表现属性
            String css = attr(parser, "style");
            if (css != null) {
                for (String declaration : css.split(";")) {
                    int colon = declaration.indexOf(':');
                    if (colon > 0) {
                        applyProperty(style, declaration.substring(0, colon).trim(),
                                declaration.substring(colon + 1).trim());
                    }
                }
            }
        }

        private void applyProperty(Style style, String name, String value) {
            if (value == null) {
                return;
            }
            value = value.trim();
            if ("fill".equals(name)) {
                if (!"inherit".equals(value)) {
                    style.fill = parseColor(value, style.fill);
                }
            } else if ("stroke".equals(name)) {
                if (!"inherit".equals(value)) {
                    style.stroke = parseColor(value, style.stroke);
                }
            } else if ("stroke-width".equals(name)) {
                style.strokeWidth = absoluteLength(value, viewportWidth);
            } else if ("opacity".equals(name)) {
                style.opacity *= clamp(Float.parseFloat(value));
            } else if ("fill-opacity".equals(name)) {
                style.fillOpacity = clamp(Float.parseFloat(value));
            } else if ("stroke-opacity".equals(name)) {
                style.strokeOpacity = clamp(Float.parseFloat(value));
            } else if ("fill-rule".equals(name)) {
                style.evenOdd = "evenodd".equals(value);
            } else if ("font-size".equals(name)) {
                style.fontSize = absoluteLength(value, style.fontSize);
            } else if ("text-anchor".equals(name)) {
                style.textAnchor = value;
            } else if ("stroke-linecap".equals(name)) {
                style.lineCap = "round".equals(value) ? Paint.Cap.ROUND
                        : "square".equals(value) ? Paint.Cap.SQUARE : Paint.Cap.BUTT;
            } else if ("stroke-linejoin".equals(name)) {
                style.lineJoin = "round".equals(value) ? Paint.Join.ROUND
                        : "bevel".equals(value) ? Paint.Join.BEVEL : Paint.Join.MITER;
            }
        }

        private static String attr(XmlPullParser parser, String name) {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if (name.equals(localName(parser.getAttributeName(i)))) {
                    return parser.getAttributeValue(i);
                }
            }
            return null;
        }

        private static float length(XmlPullParser parser, String name, float reference, float defaultValue) {
            String value = attr(parser, name);
            if (value == null || value.trim().length() == 0) {
                return defaultValue;
            }
            return absoluteLength(value, reference);
        }

        /**
         * 长度转成用户坐标：去掉 px 之类的单位，百分比按 reference 计算；null 返回 -1
         */
        private static float absoluteLength(String value, float reference) {
            if (value == null) {
                return -1;
            }
            value = value.trim();
            if (value.endsWith("%")) {
                return Float.parseFloat(value.substring(0, value.length() - 1).trim()) * reference / 100f;
            }
            int end = value.length();
            while (end > 0 && Character.isLetter(value.charAt(end - 1))) {
                end--;
            }
            return Float.parseFloat(value.substring(0, end).trim());
        }

        private static float clamp(float value) {
            return Math.max(0f, Math.min(1f, value));
        }

        private static int withAlpha(int color, float alpha) {
            int a = Math.round(Color.alpha(color) * clamp(alpha));
            return (color & 0x00FFFFFF) | (a << 24);
        }

        /**
         * 颜色：#rgb、#rrggbb、rgb(r,g,b)、颜色名；none 返回 null，无法识别时保持原值
         */
        private static Integer parseColor(String value, Integer current) {
            String v = value.toLowerCase(Locale.US);
            if ("none".equals(v) || "transparent".equals(v)) {
                return null;
            }
            if ("currentcolor".equals(v)) {
                return DEFAULT_COLOR;
            }
            if (v.startsWith("#")) {
                String hex = v.substring(1);
                if (hex.length() == 3) {
                    hex = new StringBuilder().append(hex.charAt(0)).append(hex.charAt(0))
                            .append(hex.charAt(1)).append(hex.charAt(1))
                            .append(hex.charAt(2)).append(hex.charAt(2)).toString();
                }
                if (hex.length() == 6) {
                    try {
                        return 0xFF000000 | Integer.parseInt(hex, 16);
                    } catch (NumberFormatException e) {
                        return current;
                    }
                }
                return current;
            }
            if (v.startsWith("rgb(") && v.endsWith(")")) {
                String[] parts = v.substring(4, v.length() - 1).split(",");
                if (parts.length == 3) {
                    int[] c = new int[3];
                    for (int i = 0; i < 3; i++) {
                        String part = parts[i].trim();
                        float f = part.endsWith("%")
                                ? Float.parseFloat(part.substring(0, part.length() - 1)) * 255f / 100f
                                : Float.parseFloat(part);
                        c[i] = Math.max(0, Math.min(255, Math.round(f)));
                    }
                    return Color.rgb(c[0], c[1], c[2]);
                }
                return current;
            }
            try {
                return Color.parseColor(v);
            } catch (IllegalArgumentException e) {
                return current;
            }
        }

        /**
         * transform 列表：matrix、translate、scale、rotate、skewX、skewY，从左到右依次作用
         */
        private static Matrix parseTransform(String value) {
            Matrix matrix = new Matrix();
            int i = 0;
            while (i < value.length()) {
                int open = value.indexOf('(', i);
                if (open < 0) {
                    break;
                }
                int close = value.indexOf(')', open);
                if (close < 0) {
                    break;
                }
                String name = value.substring(i, open).replace(",", " ").trim();
                float[] a = parseNumbers(value.substring(open + 1, close));
                if ("matrix".equals(name) && a.length == 6) {
                    Matrix m = new Matrix();
                    m.setValues(new float[]{a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
                    matrix.preConcat(m);
                } else if ("translate".equals(name) && a.length >= 1) {
                    matrix.preTranslate(a[0], a.length > 1 ? a[1] : 0);
                } else if ("scale".equals(name) && a.length >= 1) {
                    matrix.preScale(a[0], a.length > 1 ? a[1] : a[0]);
                } else if ("rotate".equals(name) && a.length >= 1) {
                    if (a.length >= 3) {
                        matrix.preRotate(a[0], a[1], a[2]);
                    } else {
                        matrix.preRotate(a[0]);
                    }
                } else if ("skewX".equals(name) && a.length == 1) {
                    matrix.preSkew((float) Math.tan(Math.toRadians(a[0])), 0);
                } else if ("skewY".equals(name) && a.length == 1) {
                    matrix.preSkew(0, (float) Math.tan(Math.toRadians(a[0])));
                }
                i = close + 1;
            }
            return matrix;
        }

        private static float[] parseNumbers(String value) {
            NumberScanner scanner = new NumberScanner(value);
            float[] result = new float[8];
            int count = 0;
            while (scanner.hasNumber()) {
                if (count == result.length) {
                    float[] grown = new float[count * 2];
                    System.arraycopy(result, 0, grown, 0, count);
                    result = grown;
                }
                result[count++] = scanner.nextNumber();
            }
            float[] exact = new float[count];
            System.arraycopy(result, 0, exact, 0, count);
            return exact;
        }

        // ---------------- 元素 ----------------

        private static String localName(String name) {
            int colon = name.indexOf(':');
            return colon >= 0 ? name.substring(colon + 1) : name;
        }

        private static boolean isSkipped(String name) {
            return "defs".equals(name) || "title".equals(name) || "desc".equals(name)
                    || "metadata".equals(name) || "style".equals(name) || "clipPath".equals(name)
                    || "mask".equals(name) || "pattern".equals(name) || "linearGradient".equals(name)
                    || "radialGradient".equals(name) || "symbol".equals(name) || "marker".equals(name)
                    || "filter".equals(name) || "script".equals(name);
        }

        /**
         * 从 START_TAG 跳到对应的 END_TAG
         */
        private static void skipSubtree(XmlPullParser parser) throws XmlPullParserException, IOException {
            int depth = 1;
            while (depth > 0) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    return;
                }
            }
        }

        /**
         * 读出 text 元素里的全部文字（含 tspan），停在它的 END_TAG
         */
        private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
            StringBuilder sb = new StringBuilder();
            int depth = 1;
            while (depth > 0) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                } else if (event == XmlPullParser.TEXT) {
                    sb.append(parser.getText());
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
            return sb.toString();
        }
    }

    /**
     * 读 SVG 里的数字：分隔符是空白或逗号，"-" 和第二个 "." 也开始一个新数字（如 "1-2.5.5"）
     */
    private static class NumberScanner {
        final String s;
        int pos;

        NumberScanner(String s) {
            this.s = s;
        }

        void skipSeparators() {
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == ' ' || c == ',' || c == '\t' || c == '\n' || c == '\r') {
                    pos++;
                } else {
                    break;
                }
            }
        }

        boolean hasNumber() {
            skipSeparators();
            if (pos >= s.length()) {
                return false;
            }
            char c = s.charAt(pos);
            return (c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.';
        }

        float nextNumber() {
            skipSeparators();
            int start = pos;
            if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
                pos++;
            }
            boolean dot = false;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c >= '0' && c <= '9') {
                    pos++;
                } else if (c == '.' && !dot) {
                    dot = true;
                    pos++;
                } else {
                    break;
                }
            }
            if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                int mark = pos;
                pos++;
                if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
                    pos++;
                }
                int digits = pos;
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                    pos++;
                }
                if (pos == digits) {
                    pos = mark;
                }
            }
            if (start == pos) {
                throw new NumberFormatException("number expected at " + start + " in \"" + s + "\"");
            }
            return Float.parseFloat(s.substring(start, pos));
        }

        /**
         * 弧线的标志位只有一个字符，可以和后面的数字连写（如 "a1 1 0 011 1"）
         */
        boolean nextFlag() {
            skipSeparators();
            if (pos < s.length() && (s.charAt(pos) == '0' || s.charAt(pos) == '1')) {
                return s.charAt(pos++) == '1';
            }
            throw new NumberFormatException("flag expected at " + pos + " in \"" + s + "\"");
        }
    }

    /**
     * path 的 d 属性：M L H V C S Q T A Z 及其小写（相对坐标）形式
     */
    private static class PathDataParser {
        private final NumberScanner scanner;
        private final Path path;

        private float x;
        private float y;
        private float startX;
        private float startY;
        // 上一段的控制点，S 和 T 用它求反射点
        private float controlX;
        private float controlY;
        private char lastCommand = ' ';

        PathDataParser(String d, Path path) {
            this.scanner = new NumberScanner(d);
            this.path = path;
        }

        void parse() {
            String s = scanner.s;
            char command = ' ';
            while (true) {
                scanner.skipSeparators();
                if (scanner.pos >= s.length()) {
                    break;
                }
                char c = s.charAt(scanner.pos);
                if (Character.isLetter(c) && c != 'e' && c != 'E') {
                    command = c;
                    scanner.pos++;
                } else if (command == ' ') {
                    throw new NumberFormatException("path data must start with a command: \"" + s + "\"");
                } else if (command == 'M') {
                    // M 后面多出的坐标对按 L 处理
                    command = 'L';
                } else if (command == 'm') {
                    command = 'l';
                } else if (command == 'Z' || command == 'z') {
                    throw new NumberFormatException("unexpected number after Z in \"" + s + "\"");
                }
                execute(command);
                lastCommand = command;
            }
        }

        private void execute(char command) {
            boolean relative = Character.isLowerCase(command);
            float ox = relative ? x : 0;
            float oy = relative ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M': {
                    x = ox + scanner.nextNumber();
                    y = oy + scanner.nextNumber();
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    controlX = x;
                    controlY = y;
                    break;
                }
                case 'L': {
                    x = ox + scanner.nextNumber();
                    y = oy + scanner.nextNumber();
                    path.lineTo(x, y);
                    controlX = x;
                    controlY = y;
                    break;
                }
                case 'H': {
                    x = ox + scanner.nextNumber();
                    path.lineTo(x, y);
                    controlX = x;
                    controlY = y;
                    break;
                }
                case 'V': {
                    y = oy + scanner.nextNumber();
                    path.lineTo(x, y);
                    controlX = x;
                    controlY = y;
                    break;
                }
                case 'C': {
                    float x1 = ox + scanner.nextNumber();
                    float y1 = oy + scanner.nextNumber();
                    float x2 = ox + scanner.nextNumber();
                    float y2 = oy + scanner.nextNumber();
                    x = ox + scanner.nextNumber();
                    y = oy + scanner.nextNumber();
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    controlX = x2;
                    controlY = y2;
                    break;
                }
                case 'S': {
                    float x1 = x;
                    float y1 = y;
                    if ("CcSs".indexOf(lastCommand) >= 0) {
                        x1 = 2 * x - controlX;
                        y1 = 2 * y - controlY;
                    }
                    float x2 = ox + scanner.nextNumber();
                    float y2 = oy + scanner.nextNumber();
                    x = ox + scanner.nextNumber();
                    y = oy + scanner.nextNumber();
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    controlX = x2;
                    controlY = y2;
                    break;
                }
                case 'Q': {
                    float x1 = ox + scanner.nextNumber();
                    float y1 = oy + scanner.nextNumber();
                    x = ox + scanner.nextNumber();
                    y = oy + scanner.nextNumber();
                    path.quadTo(x1, y1, x, y);
                    controlX = x1;
                    controlY = y1;
                    break;
                }
                case 'T': {
                    float x1 = x;
                    float y1 = y;
                    if ("QqTt".indexOf(lastCommand) >= 0) {
                        x1 = 2 * x - controlX;
                        y1 = 2 * y - controlY;
                    }
                    x = ox + scanner.nextNumber();
                    y = oy + scanner.nextNumber();
                    path.quadTo(x1, y1, x, y);
                    controlX = x1;
                    controlY = y1;
                    break;
                }
                case 'A': {
                    float rx = Math.abs(scanner.nextNumber());
                    float ry = Math.abs(scanner.nextNumber());
                    float rotation = scanner.nextNumber();
                    boolean largeArc = scanner.nextFlag();
                    boolean sweep = scanner.nextFlag();
                    float x2 = ox + scanner.nextNumber();
                    float y2 = oy + scanner.nextNumber();
                    arcTo(x, y, rx, ry, rotation, largeArc, sweep, x2, y2);
                    x = x2;
                    y = y2;
                    controlX = x;
                    controlY = y;
                    break;
                }
                case 'Z': {
                    path.close();
                    x = startX;
                    y = startY;
                    controlX = x;
                    controlY = y;
                    break;
                }
                default:
                    throw new NumberFormatException("unknown path command '" + command + "'");
            }
        }

        /**
         * 椭圆弧：按 SVG 规范的端点参数求出圆心参数，再分成不超过 90° 的段，每段用一条三次贝塞尔曲线逼近
         */
        private void arcTo(float x1, float y1, float rx, float ry, float rotationDeg, boolean largeArc,
                           boolean sweep, float x2, float y2) {
            if (x1 == x2 && y1 == y2) {
                return;
            }
            if (rx == 0 || ry == 0) {
                path.lineTo(x2, y2);
                return;
            }
            double phi = Math.toRadians(rotationDeg);
            double cosPhi = Math.cos(phi);
            double sinPhi = Math.sin(phi);

            double dx = (x1 - x2) / 2.0;
            double dy = (y1 - y2) / 2.0;
            double x1p = cosPhi * dx + sinPhi * dy;
            double y1p = -sinPhi * dx + cosPhi * dy;

            double rxs = rx * (double) rx;
            double rys = ry * (double) ry;
            // 半径太小时按规范放大
            double lambda = (x1p * x1p) / rxs + (y1p * y1p) / rys;
            double radiusX = rx;
            double radiusY = ry;
            if (lambda > 1) {
                double root = Math.sqrt(lambda);
                radiusX *= root;
                radiusY *= root;
                rxs = radiusX * radiusX;
                rys = radiusY * radiusY;
            }

            double numerator = rxs * rys - rxs * y1p * y1p - rys * x1p * x1p;
            double denominator = rxs * y1p * y1p + rys * x1p * x1p;
            double coef = denominator == 0 ? 0 : Math.sqrt(Math.max(0, numerator / denominator));
            if (largeArc == sweep) {
                coef = -coef;
            }
            double cxp = coef * radiusX * y1p / radiusY;
            double cyp = -coef * radiusY * x1p / radiusX;
            double cx = cosPhi * cxp - sinPhi * cyp + (x1 + x2) / 2.0;
            double cy = sinPhi * cxp + cosPhi * cyp + (y1 + y2) / 2.0;

            double startAngle = angle(1, 0, (x1p - cxp) / radiusX, (y1p - cyp) / radiusY);
            double sweepAngle = angle((x1p - cxp) / radiusX, (y1p - cyp) / radiusY,
                    (-x1p - cxp) / radiusX, (-y1p - cyp) / radiusY);
            if (!sweep && sweepAngle > 0) {
                sweepAngle -= 2 * Math.PI;
            } else if (sweep && sweepAngle < 0) {
                sweepAngle += 2 * Math.PI;
            }

            int segments = (int) Math.ceil(Math.abs(sweepAngle) / (Math.PI / 2) - 1e-7);
            if (segments < 1) {
                segments = 1;
            }
            double delta = sweepAngle / segments;
            double k = 4.0 / 3.0 * Math.tan(delta / 4);
            double theta = startAngle;
            for (int i = 0; i < segments; i++) {
                double cos1 = Math.cos(theta);
                double sin1 = Math.sin(theta);
                double theta2 = theta + delta;
                double cos2 = Math.cos(theta2);
                double sin2 = Math.sin(theta2);

                // 单位圆上的控制点，再缩放、旋转、平移到椭圆上
                double[] p1 = mapPoint(cos1 - k * sin1, sin1 + k * cos1, radiusX, radiusY, cosPhi, sinPhi, cx, cy);
                double[] p2 = mapPoint(cos2 + k * sin2, sin2 - k * cos2, radiusX, radiusY, cosPhi, sinPhi, cx, cy);
                double[] p3 = mapPoint(cos2, sin2, radiusX, radiusY, cosPhi, sinPhi, cx, cy);
                if (i == segments - 1) {
                    // 终点用给定值，避免误差累积
                    p3[0] = x2;
                    p3[1] = y2;
                }
                path.cubicTo((float) p1[0], (float) p1[1], (float) p2[0], (float) p2[1],
                        (float) p3[0], (float) p3[1]);
                theta = theta2;
            }
        }

        private static double[] mapPoint(double ux, double uy, double rx, double ry, double cosPhi,
                                         double sinPhi, double cx, double cy) {
            double px = ux * rx;
            double py = uy * ry;
            return new double[]{cosPhi * px - sinPhi * py + cx, sinPhi * px + cosPhi * py + cy};
        }

        private static double angle(double ux, double uy, double vx, double vy) {
            return Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
        }
    }
}
