package com.ralvatro.apartedgpt.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Plays the GIF read from the stream in a loop, as a busy sign.
 */
public class GifDecoderView extends View {

    private Movie movie;
    private long movieStart;

    public GifDecoderView(Context context, InputStream inputStream) {
        super(context);
        movie = Movie.decodeStream(inputStream);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(movie.width(), movie.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null)
            return;
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0)
            movieStart = now;
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        movie.draw(canvas, 0, 0);
        invalidate();
    }
}
