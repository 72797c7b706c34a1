/*
 * Fills an oval with the chosen colour and draws the text over it in white. The private
 * constructor leaves Builder.build as the only way to make one. Size comes from the bounds at each
 * draw, so the letter scales with the view.
 */
package avalon.clockvault.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A round avatar of one colour with a short text (a contact's first letter) in its centre.
 */
public class LetterDrawable extends ShapeDrawable {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LetterDrawable(String text, int color) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(color);
        // No size of its own: it fills the view it is set on.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // Half the smaller side, e.g. 48 px for 96 by 120 bounds.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down and centres the glyphs.
        float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.centerX(), y, textPaint);
    }

    public static class Builder {
        public LetterDrawable build(String text, int color) {
            return new LetterDrawable(text, color);
        }
    }
}
