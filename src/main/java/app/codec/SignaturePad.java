package app.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Draws a signature pad on a view and provides methods for encoding the data.
 */
public class SignaturePad extends View {
    
    // Encoded string constants, decoded when the class is loaded
    private static final String[] labels;
    
    public static final String wrapperDir;
    public static final String secondaryDir;

    static {
        String[] decoded = new String[9];
        setLegacyMode(true);
        int end = -1;
        char partLength = '\u0004';
        int count = 0;
        while (true) {
            int start = end + 1;
            end = partLength + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            int charCount = chars.length;
            for (int i = 0; charCount > i; i++) {
                char ch = chars[i];
                int keyIndex = i % 7;
                chars[i] = (char) (ch ^ (0xd3 ^ (keyIndex != 0
                        ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 62 : 199 : 26 : 165 : 216 : 177 : 132)));
            }
            String part = new String(chars).intern();
            int next = count + 1;
            decoded[count] = part;
            if (end >= 28) {
                char tailLength = '\u0006';
                int tailEnd = -1;
                while (true) {
                    int tailStart = tailEnd + 1;
                    tailEnd = tailLength + tailStart;
                    char[] tailChars = ""
                            .substring(tailStart, tailEnd).toCharArray();
                    int tailCount = tailChars.length;
                    for (int i = 0; tailCount > i; i++) {
                        char ch = tailChars[i];
                        int keyIndex = i % 7;
                        tailChars[i] = (char) (0xa ^ (keyIndex != 0
                                ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 62 : 199 : 26 : 165 : 216 : 177
                                : 132) ^ ch);
                    }
                    String tailPart = new String(tailChars).intern();
                    int tailNext = next + 1;
                    decoded[next] = tailPart;
                    if (tailEnd >= 22) {
                        break;
                    }
                    tailLength = ""
                            .charAt(tailEnd);
                    next = tailNext;
                }
                break;
            }
            partLength = ""
                    .charAt(end);
            count = next;
        }
        labels = decoded;
        String separator = File.separator;
        wrapperDir = separator + labels[8] + File.separator;
        secondaryDir = File.separator + labels[7] + File.separator;
    }

    private boolean transparentBackground = false;
    private boolean stylusOnly = false;
    private boolean disabled = false;
    private boolean outOfBounds = false;
    private static boolean legacyMode;
    private int touchType, pointCount = 0;
    private boolean hasPressure = false;
    private boolean hasSize = false;
    private int penColor = Color.BLACK;
    private int width, height; // measured width and height of the drawing area
    private float lastX, lastY, minX, maxX, minY, maxY;
    private long lastEventTime;
    private Bitmap bitmap;
    private Canvas canvas;
    private ArrayList<Reading> currentStroke = new ArrayList<Reading>();
    private ArrayList<ReadingList> strokes = new ArrayList<ReadingList>();
    private boolean firstPoint = true;
    ArrayList<StateListener> listeners = new ArrayList<StateListener>();
    private Path path = new Path();
    private Paint paint = new Paint();

    public SignaturePad(Context ctx) {
        super(ctx);

        paint.setAntiAlias(true);
        paint.setDither(false);
        paint.setColor(penColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);
        
        this.setFocusable(true);
    }

    private int measureSize(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
    
        if (specMode == MeasureSpec.UNSPECIFIED) {
            // Make the size 200 px if it's unspecified
            result = 200;
        } else {
            // specified with a value
            result = specSize;
        }

        return result;
    }

    public static boolean isModern() {
        return !isLegacyMode();
    }

    private void initBitmap() {
        boolean modern = isModern();
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        int maxStrokeWidth = 4;
        int strokeWidth;
        if (width < height) {
            strokeWidth = width / 100;
            if (strokeWidth > maxStrokeWidth) {
                strokeWidth = maxStrokeWidth;
            }
            paint.setStrokeWidth(strokeWidth);
            if (modern) {
                strokeWidth = height / 100;
                if (strokeWidth > maxStrokeWidth) {
                    strokeWidth = maxStrokeWidth;
                }
                paint.setStrokeWidth(strokeWidth);
            }
        } else {
            strokeWidth = height / 100;
            if (strokeWidth > maxStrokeWidth) {
                strokeWidth = maxStrokeWidth;
            }
            paint.setStrokeWidth(strokeWidth);
        }
        bitmap = Bitmap.createBitmap(width, height, conf);
        canvas = new Canvas(bitmap);
        if (!transparentBackground) {
            canvas.drawColor(Color.WHITE);
        }
        lastEventTime = System.currentTimeMillis();
    }
    
    private void startStroke(float x, float y) {
        if (path != null) {
            path.reset();
            path.moveTo(x, y);
        }
        lastX = x;
        lastY = y;
        pointCount++;
    }

    private void extendStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        boolean modern = isModern();
        float dy = Math.abs(y - lastY);
        // Smooth with a quadratic curve once the pointer has moved far enough
        if (dx >= 3 || dy >= 3) {
            if (path != null) {
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            }
            lastX = x;
            lastY = y;
            if (!modern) {
                pointCount++;
                return;
            }
        }
        if (path != null) {
            path.lineTo(x, y);
        }
        lastX = x;
        lastY = y;
        pointCount++;
    }
    
    private void endStroke(float x, float y) {
        // To handle single-pixel caps.
        // Without this extra code a line from x,y to x,y
        // will usually not appear on the screen.
        if (lastX == x && lastY == y) {
            if (path != null && paint != null) {
                canvas.drawPoint(lastX, lastY, paint);
            }
        }
        pointCount += 2;
        if (path != null) {
            path.lineTo(lastX, lastY);
            if (canvas != null && paint != null) {
                canvas.drawPath(path, paint);
            }
            path.reset();
        }
        touchType = getResources().getConfiguration().touchscreen;
    }

    public static void setLegacyMode(boolean newLegacyMode) {
        legacyMode = newLegacyMode;
    }

    public static boolean isLegacyMode() {
        return legacyMode;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }
    
    /**
     * @param trans If set to true, the signature pad's background will be
     * transparent, otherwise it will be white.
     */
    public void setTransparentBackground(boolean trans) {
        transparentBackground = trans;
    }
    
    /**
     * Encodes the recorded strokes.
     * @return A datagram holding the encoded signature.
     */
    public Datagram encodeSignature() {
        int bytesSize = (2 * (pointCount - 1));
        byte[] x = new byte[bytesSize];
        byte[] y = new byte[bytesSize];
        byte[] p = new byte[bytesSize];
        byte[] t = new byte[bytesSize];
        int index = 0;
        int time = 0;
        boolean legacy = isLegacyMode();
        maxX = 0;
        maxY = 0;
        minX = getWidth();
        minY = getHeight();
        
        packing:
        for (ReadingList stroke : strokes) {
            for (Reading p1 : ReadingList.getReadings(stroke)) {
                maxX = Math.max(maxX, p1.x);
                maxY = Math.max(maxY, p1.y);
                minX = Math.min(minX, p1.x);
                minY = Math.min(minY, p1.y);
                // Invert the Y coordinate (vertical axis flip)
                p1.y = height - p1.y;
                time += p1.timestamp;
                if (!legacy) {
                    break packing;
                }
                for (int i=0; i < 2; i++) {
                    int pos = index + i;
                    x[pos] = (byte)((int)p1.x >> (i * 8) & 255);
                    y[pos] = (byte)((int)p1.y >> (i * 8) & 255);
                    int pressureFlag = hasPressure ? 1 : 0;
                    if (legacy && pressureFlag == 1) {
                        p[pos] = (byte)((int)(p1.pressure * 100) >> (i * 8) & 255);
                    } else if (hasSize) {
                        // The contact size stands in for the pressure
                        p[pos] = (byte)((int)(p1.size * 100) >> (i * 8) & 255);
                    } else {
                        // Neither pressure nor size is available
                        p[pos] = 1;
                    }
                    t[pos] = (byte)((int)(time) >> (i * 8) & 255);
                }
                index += 2;
            }
        }

        BlockList blist = new BlockList(bytesSize / 2);
        index = 0;
        byte[] b = null;
        Block block;
        
        for (int i=0; i < bytesSize; i += 2, index++) {
            block = new Block(4);
            block.bytes[0] = x[i];
            block.bytes[1] = x[i + 1];
            block.bytes[2] = y[i];
            block.bytes[3] = y[i + 1];
            block.bytes[4] = t[i];
            block.bytes[5] = t[i + 1];
            block.bytes[6] = p[i];
            block.bytes[7] = p[i + 1];
            blist.blocks[index] = block;
            if (!legacy) {
                break;
            }
        }
        
        String manufacturer = labels[3] + Build.MANUFACTURER + "";
        String model = Build.MODEL;
        
        b = (manufacturer + model).getBytes();

        Value data = new Value(b.length);
        data.blocks = blist;
        data.data = b;
        int valueSize = bytesSize * 4 + 2 + b.length;

        // Point Records
        PointRecord r1 = new PointRecord();
        r1.kind = 0;
        PointRecord r2 = new PointRecord();
        r2.kind = 0;
        PointRecord r3 = new PointRecord();
        r3.kind = 0;
        PointRecord r4 = new PointRecord();
        r4.kind = 0;
        PointRecord[] records = {r1, r2, r3, r4};
        RecordSet set = new RecordSet();
        set.records = records;
        set.header = ByteUtils.intToBytes(0xc140, 2);

        SampleTable table = new SampleTable((byte) 0);

        RecordHeader rh = new RecordHeader();
        int recordSize = 28 + valueSize;
        rh.length = ByteUtils.intToFourBytes(recordSize);
        byte[] dateBytes = ByteUtils.intToBytes(Integer.parseInt(DateFormat.format(labels[0], new Date()).toString()), 2);
        rh.timestamp[8] = dateBytes[1];
        rh.timestamp[7] = dateBytes[0];
        rh.timestamp[6] = ByteUtils.intToBytes(Integer.parseInt(DateFormat.format(labels[4], new Date()).toString()), 1)[0];
        rh.timestamp[5] = ByteUtils.intToBytes(Integer.parseInt(DateFormat.format(labels[6], new Date()).toString()), 1)[0];
        rh.timestamp[4] = ByteUtils.intToBytes(Integer.parseInt(DateFormat.format(labels[2], new Date()).toString()), 1)[0];
        rh.timestamp[3] = ByteUtils.intToBytes(Integer.parseInt(DateFormat.format(labels[1], new Date()).toString()), 1)[0];
        rh.timestamp[2] = ByteUtils.intToBytes(Integer.parseInt(DateFormat.format(labels[5], new Date()).toString()), 1)[0];
        rh.timestamp[1] = 0;
        rh.timestamp[0] = 0;
        if (touchType == 3) {
            rh.kind = 2;
            if (legacy) {
                rh.kind = 2;
            } else {
                rh.kind = 0;
            }
        } else {
            rh.kind = 0;
        }
        rh.code[0] = 0;
        rh.tag[0] = 0;
        rh.info = table;
        rh.extra = set;
        rh.blockCount = ByteUtils.intToBytes(bytesSize / 2, 3);

        Record record = new Record();
        record.meta = rh;
        record.payload = data;

        RecordList rlist = new RecordList(1);
        rlist.entries[0] = record;
        // start header
        Header hdr = new Header();

        hdr.magic = ByteUtils.intToFourBytes(1396984064);
        hdr.version = ByteUtils.intToFourBytes(540160000);
        hdr.length = ByteUtils.intToFourBytes(recordSize * 1 + 15);
        hdr.recordCount = ByteUtils.intToBytes(1, 2);
        hdr.flags = 0;

        Datagram gram = new Datagram(hdr, rlist);

        return gram;
    }

    /**
     * @param stylusOnly If true, input from tools other than a stylus will be
     * ignored.
     */
    public void setStylusOnly(boolean stylusOnly) {
        this.stylusOnly = stylusOnly;
    }

    /**
     * Disables the drawing ability of the signature pad.
     * @param disabled If set to true, the user will not be able to draw on this
     * view.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public byte[] toPng() {
        int x1 = (int)(minX < 5 ? 0 : minX - 5);
        int y1 = (int)(minY < 5 ? 0 : minY - 5);
        int x2 = (int)(maxX > getWidth() - 5 ? getWidth() : maxX + 5);
        int y2 = (int)(maxY > getHeight() - 5 ? getHeight() : maxY + 5);
        Bitmap bm = Bitmap.createBitmap(bitmap, x1, y1, x2 - x1, y2 - y1);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 0, b);
        byte[] data = b.toByteArray();
        return data;
    }

    public void clear() {
        initBitmap();
        currentStroke.clear();
        strokes.clear();
        pointCount = 0;
        firstPoint = true;
        if (listeners.size() > 0) {
            Thread t = new Thread(new PauseRunnable(this));
            t.start();
        }
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            initBitmap();
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int w = measureSize(widthMeasureSpec);
        int h = measureSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        final int action = event.getAction();
        boolean legacy = isLegacyMode();

        if (disabled) {
            return true;
        }
        if (stylusOnly) {
            int toolType = event.getToolType(0);
            if (toolType != MotionEvent.TOOL_TYPE_STYLUS) {
                return true;
            } 
         }

        // Ignore the real ACTION_UP that follows the synthetic one sent when
        // the pointer left the view
        if (outOfBounds && action == MotionEvent.ACTION_UP) {
            outOfBounds = false;
            return true;
        }

        // Moving back inside the view starts a new stroke
        if (outOfBounds && (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) && action == MotionEvent.ACTION_MOVE) {
            event.setAction(MotionEvent.ACTION_DOWN);
            outOfBounds = false;
        }

        if (outOfBounds) {
            return true;
        }

        if (x < 0 || y < 0) {
            event.setAction(MotionEvent.ACTION_UP);
            x = Math.max(0, x);
            y = Math.max(0, y);
            outOfBounds = true;
            if (!legacy) {
                if (x > getWidth() || y > getHeight()) {
                    event.setAction(MotionEvent.ACTION_UP);
                    x = Math.min(x, getWidth());
                    y = Math.min(y, getHeight());
                    outOfBounds = true;
                }
            }
        } else if (x > getWidth() || y > getHeight()) {
            event.setAction(MotionEvent.ACTION_UP);
            x = Math.min(x, getWidth());
            y = Math.min(y, getHeight());
            outOfBounds = true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                if (event.getPressure() != 0) {
                    hasPressure = true;
                }
                if (event.getSize() != 0) {
                    hasSize = true;
                }
                if (firstPoint && listeners.size() > 0) {
                    Thread t = new Thread(new StartRunnable(this));
                    t.start();
                }
                addPoint: {
                    if (firstPoint) {
                        currentStroke.add(
                            new Reading(this, x, y,
                            event.getPressure(), event.getSize(), 0));
                        firstPoint = false;
                        if (legacy) { break addPoint; }
                    }
                    currentStroke.add(
                        new Reading(this, x, y,
                        event.getPressure(), event.getSize(),
                        System.currentTimeMillis() - lastEventTime));
                }
                lastEventTime = System.currentTimeMillis();
                invalidate();
                if (legacy) { break; }
            case MotionEvent.ACTION_MOVE:
                extendStroke(x, y);
                currentStroke.add(
                    new Reading(this, x, y,
                    event.getPressure(), event.getSize(),
                    System.currentTimeMillis() - lastEventTime));
                lastEventTime = System.currentTimeMillis();
                invalidate();
                if (legacy) { break; }
            case MotionEvent.ACTION_UP:
                endStroke(x, y);
                currentStroke.add(
                    new Reading(this, x, y,
                    event.getPressure(), event.getSize(),
                    System.currentTimeMillis() - lastEventTime));
                lastEventTime = System.currentTimeMillis();
                strokes.add(new ReadingList(this, currentStroke));
                currentStroke = new ArrayList<Reading>();
                invalidate();
                if (legacy) { break; }
            case MotionEvent.ACTION_CANCEL:
                endStroke(x, y);
                currentStroke.add(
                    new Reading(this, x, y,
                    event.getPressure(), event.getSize(),
                    System.currentTimeMillis() - lastEventTime));
                lastEventTime = System.currentTimeMillis();
                strokes.add(new ReadingList(this, currentStroke));
                currentStroke = new ArrayList<Reading>();
                invalidate();
                clear();
                if (listeners.size() > 0) {
                    Thread t = new Thread(new StopRunnable(this));
                    t.start();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
