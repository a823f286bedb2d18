package com.solvanix.alsuper.Requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Prefs {

    // save a value in the app's default preferences
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    // read a value from the app's default preferences, "" when it was never set
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, "");
    }

    /**
     * Downloads the picture at link and rounds the corners whose flags are true. It runs on the
     * calling thread. A failed download or a file that is no picture throws a RuntimeException,
     * so callers can fall back to Picasso.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, String link, float radius,
                                                boolean top_left, boolean top_right,
                                                boolean bottom_left, boolean bottom_right) {
        Bitmap bitmap;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setConnectTimeout(Constants.Connect_Timeout * 1000);
            connection.setReadTimeout(Constants.Connect_Timeout * 1000);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if (bitmap == null) {
            throw new RuntimeException("Not a picture: " + link);
        }

        return getRoundedCornerBitmap(context, bitmap, radius, top_left, top_right, bottom_left, bottom_right);
    }

    // round the corners of the bitmap whose flags are true, radius in pixels
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, float radius,
                                                boolean top_left, boolean top_right,
                                                boolean bottom_left, boolean bottom_right) {
        int width = input.getWidth();
        int height = input.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff424242);

        // the mask: a rounded rectangle, with a square quarter over each corner kept square
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        if (!top_left)
            canvas.drawRect(0, 0, width / 2f, height / 2f, paint);
        if (!top_right)
            canvas.drawRect(width / 2f, 0, width, height / 2f, paint);
        if (!bottom_left)
            canvas.drawRect(0, height / 2f, width / 2f, height, paint);
        if (!bottom_right)
            canvas.drawRect(width / 2f, height / 2f, width, height, paint);

        // keep the picture only where the mask is
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, 0, 0, paint);

        return output;
    }
}
