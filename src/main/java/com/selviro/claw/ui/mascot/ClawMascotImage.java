/*
 * Wraps one image source as an opaque model that ClawMascotLoader passes to setImageResource or
 * Glide. The source can be a drawable id, an http(s) string, a Uri, a File, an android_asset file
 * URL, a Bitmap or a Drawable. The constructor rejects null for every factory.
 */
package com.selviro.claw.ui.mascot;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.util.Objects;

public final class ClawMascotImage {

    private final Object model;

    private ClawMascotImage(Object model) {
        this.model = Objects.requireNonNull(model, "image");
    }

    public static ClawMascotImage resource(int drawableResId) {
        if (drawableResId <= 0) {
            throw new IllegalArgumentException("resourceId must be positive");
        }
        // The int is boxed to Integer, which is the type the loader checks to call
        // setImageResource directly.
        return new ClawMascotImage(drawableResId);
    }

    public static ClawMascotImage url(String imageUrl) {
        Objects.requireNonNull(imageUrl, "url");
        String trimmed = imageUrl.trim();
        if ((!trimmed.startsWith("https://") || trimmed.length() <= 8)
                && (!trimmed.startsWith("http://") || trimmed.length() <= 7)) {
            throw new IllegalArgumentException("Expected an http(s) image URL");
        }
        return new ClawMascotImage(trimmed);
    }

    public static ClawMascotImage uri(Uri imageUri) {
        return new ClawMascotImage(imageUri);
    }

    public static ClawMascotImage file(File imageFile) {
        return new ClawMascotImage(imageFile);
    }

    public static ClawMascotImage asset(String fileName) {
        Objects.requireNonNull(fileName, "path");
        if (fileName.trim().isEmpty() || fileName.startsWith("/")) {
            throw new IllegalArgumentException("Expected a relative asset path");
        }
        return new ClawMascotImage("file:///android_asset/" + fileName);
    }

    public static ClawMascotImage bitmap(Bitmap imageBitmap) {
        return new ClawMascotImage(imageBitmap);
    }

    public static ClawMascotImage drawable(Drawable imageDrawable) {
        return new ClawMascotImage(imageDrawable);
    }

    /**
     * Package-private so that only the loader reads the raw model.
     */
    Object model() {
        return model;
    }
}
