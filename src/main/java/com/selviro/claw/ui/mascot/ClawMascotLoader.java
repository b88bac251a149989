/*
 * Puts the mascot image for a color into an ImageView. It tints a floating mascot's shadow with
 * the resolved color, then clears any earlier Glide request and color filter. It then takes the
 * model from the config, or uses the fallback resource when there is no config. Integer models are
 * set directly. Every other model goes through Glide, with the fallback as both placeholder and
 * error image.
 */
package com.selviro.claw.ui.mascot;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.selviro.claw.ui.customview.ClawFloatingMascotView;

public final class ClawMascotLoader {

    private ClawMascotLoader() {
    }

    public static void load(
            ImageView imageView,
            ClawMascotConfig config,
            String color,
            int fallbackResId
    ) {
        if (imageView instanceof ClawFloatingMascotView) {
            ((ClawFloatingMascotView) imageView).setShadowTintColor(
                    config == null ? color : config.resolveColor(color)
            );
        }
        RequestManager requests = Glide.with(imageView);
        requests.clear(imageView);
        imageView.clearColorFilter();
        Object model = config == null ? fallbackResId : config.getImage(color).model();
        if (model instanceof Integer) {
            // This path skips Glide, so no placeholder or error image applies. It is also the path
            // taken when config is null.
            imageView.setImageResource((Integer) model);
            return;
        }
        RequestBuilder<Drawable> request;
        if (model instanceof Bitmap) {
            request = requests.load((Bitmap) model);
        } else if (model instanceof Drawable) {
            Drawable drawable = (Drawable) model;
            // A fresh, mutated copy from the constant state keeps Glide's and the view's changes
            // to bounds or alpha off the shared Drawable held in the config. A Drawable without a
            // constant state is loaded as the same instance.
            Drawable.ConstantState constant = drawable.getConstantState();
            request = requests.load(constant != null
                    ? constant.newDrawable(imageView.getResources()).mutate()
                    : drawable);
        } else {
            request = requests.load(model);
        }
        request
                .fitCenter()
                .placeholder(fallbackResId)
                .error(fallbackResId)
                .into(imageView);
    }
}
