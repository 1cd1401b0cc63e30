/*
 * Static helpers: logging gated by the "logActivity" preference, log-file paths and rotation,
 * bitmap decoding shrunk to a small pixel budget, color-string parsing, zero padding, toasts and a
 * short vibration. The storage directory and screen width are read once into static fields, so the
 * first Context passed decides them for the whole process. Log and bitmap paths are built on
 * getStoragePath, and logException passes its text to logAsync.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public final class AppLogger2 {

    @SuppressLint("SimpleDateFormat")
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("yy.MM.dd HH:mm:ss");
    public static final int NONE = 0;
    private static String filesDirPath = null;
    /**
     * 0 until decodeScaledBitmap first reads the display width in pixels.
     */
    private static int screenWidth = 0;

    /**
     * Runs a LogTask for the message on a new thread so the caller does not wait. Being static
     * synchronized, concurrent callers serialize only the check and the thread start.
     */
    @SuppressLint("LogNotTimber")
    public static synchronized void logAsync(Context context, String msg) {
        // Logging follows the "logActivity" setting (the About screen's switch).
        if (PreferenceStore.getInstance().getBoolean(context, "logActivity", false)) {
            try {
                LogTask task = new LogTask(context, 1, msg);
                new Thread(task).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the external files directory, or the internal one if that lookup throws (e.g. when
     * getExternalFilesDir returns null). Either way the result is cached for later calls.
     */
    public static String getStoragePath(Context context) {
        try {
            if (AppLogger2.filesDirPath == null) {
                filesDirPath = context.getExternalFilesDir(null).getAbsolutePath();
            }
        } catch (Exception e1) {
            if (AppLogger2.filesDirPath == null) {
                filesDirPath = context.getFilesDir().getAbsolutePath();
            }
        }
        return filesDirPath;
    }

    public static Bitmap loadBitmap(Context context, String url) {
        String extr = getStoragePath(context);

        try {
            return decodeScaledBitmap(context, extr + File.separator + url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File getLogFile(Context context) {
        return new File(new File(getStoragePath(context)), "log.ldx");
    }

    public static File getLogBFile(Context context) {
        return new File(new File(getStoragePath(context)), "logb.ldx");
    }

    /**
     * Keeps one backup: an existing logb.ldx is deleted, then log.ldx takes its name. If the
     * delete fails nothing is renamed, and rename results are not checked.
     */
    public static void rotateLogFiles(Context context) {
        File lf = getLogFile(context);
        File lbf = getLogBFile(context);

        try {
            if (lbf.exists()) {
                if (lbf.delete()) lf.renameTo(lbf);
            } else {
                lf.renameTo(lbf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The budget is w × h, where w is the screen width capped at 400 and h = w × 250 / 400. A 320
     * px screen gives 64000 pixels, and any screen of 400 px or more gives 100000. Returns null on
     * any exception.
     */
    private static Bitmap decodeScaledBitmap(Context context, String filename) {
        Bitmap output = null;
        try {

            if (screenWidth == 0) {
                new DisplayMetrics();
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            }

            int w = screenWidth;
            if (w > 400) {
                w = 400;
            }
            int h = (w * 250) / 400;
            if (w >= 400) {
                h = 250;
            }

            double allowedMaxPixels = w * h;

            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            bmpOptions.inJustDecodeBounds = true;
            Bitmap sc = BitmapFactory.decodeFile(filename, bmpOptions);

            // find the smallest sample factor that brings the image within the pixel budget
            int scale = 1;
            double tempSize = (double) (bmpOptions.outWidth * bmpOptions.outHeight);
            double compFactor = (double) (1 / Math.pow(scale, 2));
            // Finds the first scale whose area / scale² fits. For example, 1000 × 800 = 800000
            // against a budget of 100000 stops at 3 (≈88889).
            while (tempSize * compFactor > allowedMaxPixels) {
                scale++;
                compFactor = (double) (1 / Math.pow(scale, 2));
            }
            // Backs off one step so the sampled image is still at least the budget, then scales it
            // to the exact area. In the example, inSampleSize 2 gives 500 × 400 and targetPixels =
            // √(100000 / 1.25) ≈ 282.8. That yields 353 × 282 ≈ 99500 pixels with the aspect ratio
            // kept.
            if (scale > 1) {
                scale--;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                sc = BitmapFactory.decodeFile(filename, options);
                double targetPixels = Math.sqrt(allowedMaxPixels / ((double) sc.getWidth() / (double) sc.getHeight()));
                double ratio = targetPixels / (double) sc.getHeight();
                output = Bitmap.createScaledBitmap(sc,
                        (int) (ratio * (double) sc.getWidth()),
                        (int) (targetPixels),
                        true);
                sc.recycle();
                System.gc();
            } else {
                output = BitmapFactory.decodeFile(filename);
            }
        } catch (Exception e) {
            Log.e("getScBit", e.getMessage(), e);
            return null;
        }
        return output;
    }


    /**
     * 7 gives "07", 123 stays as is, and -5 stays "-5" because it already has two characters.
     */
    public static String padTwoDigits(int nbr) {
        String s = "" + nbr;
        while (s.length() < 2) {
            s = "0" + s;
        }
        return s;
    }

    public static void showToast(Context c, String message) {
        Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The stack trace always goes to standard error. With logging on, the exception text and its
     * frames become two separate async entries.
     */
    public static void logException(Exception e, Context c) {
        e.printStackTrace();
        if (PreferenceStore.getInstance().getBoolean(c, "logActivity", false)) {
            logAsync(c, e.toString());
            logAsync(c, Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Accepts an optional leading "*", black or white in any case, AARRGGBB, or RRGGBB made fully
     * opaque. Null, empty or any other length gives transparent 0, and so does "#FFFFFF", which
     * has seven characters. A bad hex pair stops parsing but keeps components already read, so
     * "FFzz0000" gives opaque black.
     */
    public static int parseColor(String s) {
        int a = 0;
        int r = 0;
        int g = 0;
        int b = 0;

        if (s == null || s.equals("")) {
            return Color.argb(a, r, g, b);
        }

        s = s.trim();

        try {
            if (s.startsWith("*")) {
                s = s.substring(1);
            }
            if (s.toLowerCase().equals("black")) {
                return Color.rgb(0, 0, 0);
            } else if (s.toLowerCase().equals("white")) {
                return Color.rgb(255, 255, 255);
            }

            if (s.length() == 8) {
                a = Integer.parseInt(s.substring(0, 2), 16);
                r = Integer.parseInt(s.substring(2, 4), 16);
                g = Integer.parseInt(s.substring(4, 6), 16);
                b = Integer.parseInt(s.substring(6, 8), 16);
            } else if (s.length() == 6) {
                a = 255;
                r = Integer.parseInt(s.substring(0, 2), 16);
                g = Integer.parseInt(s.substring(2, 4), 16);
                b = Integer.parseInt(s.substring(4, 6), 16);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.argb(a,
                r,
                g,
                b);
    }

    /**
     * On API 26+ this is a 250 ms one-shot at amplitude 200 with alarm-usage attributes; older
     * versions vibrate for 500 ms. Nothing happens when there is no vibrator service.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator;

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();

                // A NoClassDefFoundError from this call is swallowed, so the device simply does
                // not vibrate.
                try {
                    vibrator.vibrate(VibrationEffect.createOneShot(250, 200),
                            audioAttributes);
                } catch (NoClassDefFoundError ignored) {
                }
            } else {
                vibrator.vibrate(500);
            }
        }
    }

}
