/*
 * Decodes the stream into a single bitmap once, in the constructor. The view then reports the
 * bitmap's pixel size as its own and draws it at the top-left corner. When decoding gives null,
 * measuring falls back to View's default and nothing is drawn.
 */
package com.ralvatro.apartedgpt.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.InputStream;

/**
 * Shows the GIF read from the stream, as a busy sign: its first frame.
 */
public class GifDecoderView extends View {

    private Bitmap frame;

    public GifDecoderView(Context context, InputStream inputStream) {
        super(context);
        frame = BitmapFactory.decodeStream(inputStream);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (frame == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The parent's size specs are ignored here; a 48-pixel-wide image gives a measured width
        // of 48 whatever space is offered.
        setMeasuredDimension(frame.getWidth(), frame.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null)
            return;
        canvas.drawBitmap(frame, 0, 0, null);
    }
}
