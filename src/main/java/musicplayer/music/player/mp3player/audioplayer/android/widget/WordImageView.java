package musicplayer.music.player.mp3player.audioplayer.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that writes its content description over its image, so a button whose icon is a
 * plain placeholder shape still says what it does. Long descriptions wrap, and shrink to fit the width.
 */
public class WordImageView extends ImageView {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final float textSize;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 10 sp, so the text follows the user's font scale; the shadow radius is 2 dp.
        textSize = 10 * getResources().getDisplayMetrics().scaledDensity;
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        // Nothing is drawn without a description or before the view has a width.
        if (word == null || getWidth() == 0) {
            return;
        }
        paint.setTextSize(textSize);
        float widest = 0;
        // Text shrinks only so the widest single word fits: a 120 px word in a 100 px view scales
        // the size by 100 / 120. Lines break only between words.
        for (String part : word.toString().split(" ")) {
            widest = Math.max(widest, paint.measureText(part));
        }
        if (widest > getWidth()) {
            paint.setTextSize(textSize * getWidth() / widest);
        }
        StaticLayout lines = new StaticLayout(word, paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        // Centred vertically; the offset goes negative when the text is taller than the view.
        canvas.translate(0, (getHeight() - lines.getHeight()) / 2f);
        lines.draw(canvas);
        canvas.restore();
    }
}
