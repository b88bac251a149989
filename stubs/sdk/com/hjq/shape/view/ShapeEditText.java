// Stand-in for the ShapeView library's com.hjq.shape.view.ShapeEditText (JitPack only, not on Maven Central):
// a plain EditText whose background is painted through getShapeDrawableBuilder().
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.hjq.shape.builder.ShapeDrawableBuilder;

public class ShapeEditText extends EditText {

    private ShapeDrawableBuilder shapeDrawableBuilder;

    public ShapeEditText(Context context) {
        super(context);
    }

    public ShapeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShapeDrawableBuilder getShapeDrawableBuilder() {
        if (shapeDrawableBuilder == null) {
            shapeDrawableBuilder = new ShapeDrawableBuilder(this);
        }
        return shapeDrawableBuilder;
    }
}
