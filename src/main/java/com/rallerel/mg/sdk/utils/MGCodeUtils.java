/*
 * Singleton image-captcha generator. createBitmap picks 4 random characters, stores them as the
 * current code, and draws them with noise lines onto a 120x48 bitmap; getCode returns the text of
 * the latest bitmap. Because the instance is shared, a later createBitmap call anywhere replaces
 * the code used for checking.
 */
package com.rallerel.mg.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码: createBitmap 画出新的验证码, getCode 返回它的文字
 */
public class MGCodeUtils {
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    /**
     * The 4 glyphs are drawn at x = 10 + 27·i, that is 10, 37, 64 and 91, which keeps the last one
     * inside the 120 px width.
     */
    private static final int WIDTH = 120, HEIGHT = 48, LENGTH = 4;
    private static MGCodeUtils instance;
    private final Random random = new Random();
    private String code = "";

    public static synchronized MGCodeUtils getInstance() {
        if (instance == null) {
            instance = new MGCodeUtils();
        }
        return instance;
    }

    /**
     * Sets code before drawing, so getCode matches this bitmap immediately after the call.
     */
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(32);
        for (int i = 0; i < LENGTH; i++) {
            // Each channel is kept below 150 so the characters stay dark on the white background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // The baseline varies randomly from 34 to 41, inside the 48 px height.
            canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 27, 34 + random.nextInt(8), paint);
        }
        // Three lines in any colour, running between random points, act as noise.
        for (int i = 0; i < 3; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /**
     * Returns "" until createBitmap has been called once.
     */
    public String getCode() {
        return code;
    }
}
