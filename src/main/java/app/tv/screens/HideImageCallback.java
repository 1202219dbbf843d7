/*
 * Image-load callback that hides its ImageView once a drawable finishes loading; a cleared load
 * leaves the view as it is.
 */
package app.tv.screens;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import images.TargetCallback;

public final class HideImageCallback implements TargetCallback<Drawable> {
    public final ImageView imageView;

    public HideImageCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onLoadComplete(Drawable result) {
        this.imageView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadCleared() {

    }
}
