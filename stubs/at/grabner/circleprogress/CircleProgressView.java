package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Circle-Progress-View's CircleProgressView (at.grabner, not on Maven Central): draws
 * a 0-100 arc over a rim, with the value as centred text followed by the unit "%".
 */
public class CircleProgressView extends View {
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unit = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float value;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        // Only View reads attrs here, so none of the library's own layout attributes, such as the
        // value or bar colour, take effect in this stub, unlike the library, which reads them in
        // its constructor.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rim.setStyle(Paint.Style.STROKE);
        rim.setStrokeWidth(8 * density);
        rim.setColor(0x55FFFFFF);
        bar.set(rim);
        bar.setColor(0xFFFFFFFF);
        bar.setStrokeCap(Paint.Cap.ROUND);
        text.setColor(0xFFFFFFFF);
        text.setTextSize(40 * density);
        unit.set(text);
        unit.setTextSize(20 * density);
    }

    public void setValue(float value) {
        if (animator != null) animator.cancel();
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setValueAnimated(float to, long ms) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(value, Math.max(0, Math.min(100, to)));
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                value = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setTextSize(int px) {
        text.setTextSize(px);
        invalidate();
    }

    public void setUnitSize(int px) {
        unit.setTextSize(px);
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        text.setTypeface(typeface);
        invalidate();
    }

    public void setUnitTextTypeface(Typeface typeface) {
        unit.setTypeface(typeface);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rim.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawArc(oval, 0, 360, false, rim);
        canvas.drawArc(oval, -90, 360 * value / 100, false, bar);
        String number = String.valueOf(Math.round(value));
        float numberWidth = text.measureText(number);
        float x = (getWidth() - numberWidth - unit.measureText("%")) / 2;
        float y = getHeight() / 2f - (text.descent() + text.ascent()) / 2;
        canvas.drawText(number, x, y, text);
        canvas.drawText("%", x + numberWidth, y, unit);
    }
}
