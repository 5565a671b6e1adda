/*
 * Lets an ImageView's position be read and set as a fraction of the default display's height or
 * width, not as absolute pixels. The getter and setter pairs follow the JavaBeans property naming
 * pattern, so an ObjectAnimator can drive xFraction and yFraction by name. Each call asks the
 * WindowManager for the display size again, and a zero display dimension gives 0 instead of
 * dividing by it.
 */
package com.vellevel.securitytoday.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

public class FractionImageView extends ImageView {
    private static final String CLASS_NAME = FractionImageView.class.getName();

    public FractionImageView(Context context) {
        super(context);
    }

    public FractionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getYFraction() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        int height = wm.getDefaultDisplay().getHeight();

        // A zero height returns 0 rather than dividing by zero. For example, y = 960 on a
        // 1920-pixel-tall display gives 0.5.
        return (height == 0) ? 0 : getY() / height;

    }
    public void setYFraction(float fraction) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        int height = wm.getDefaultDisplay().getHeight();
        // Fraction 0.5 on a 1920-pixel display places y at 960. A non-positive height pins y at 0.
        this.setY((height > 0) ? fraction * height : 0);
    }

    public float getXFraction() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();

        return (width == 0) ? 0 : getX() / width;

    }
    public void setXFraction(float fraction) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        this.setX((width > 0) ? fraction * width : 0);
    }


}
