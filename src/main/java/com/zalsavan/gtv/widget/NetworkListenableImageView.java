package com.zalsavan.gtv.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import unnamed.ImageCacheRequest;
import unnamed.ImageErrorCallback;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoadListener;
import unnamed.BatchingImageLoader;

/**
 * Image view that loads its image from a url through an BatchingImageLoader once it has a size, showing
 * the default image until then. A listener can be told when a load fails and when a result was
 * applied.
 */
public class NetworkListenableImageView extends ImageView {
    private String url;
    /**
     * Shown while loading and when no bitmap came back; 0 means none.
     */
    private int defaultImageId;
    /**
     * Shown when the load fails; 0 means none, so the current image stays.
     */
    private int errorImageId;
    private BatchingImageLoader imageLoader;
    private ImageCacheRequest imageContainer;
    private ImageErrorCallback errorListener;
    private ImageLoadCallback loadListener;

    public NetworkListenableImageView(Context context) {
        super(context);
    }

    public NetworkListenableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkListenableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getErrorImageId(NetworkListenableImageView view) {
        return view.errorImageId;
    }

    public static int getDefaultImageId(NetworkListenableImageView view) {
        return view.defaultImageId;
    }

    public static ImageErrorCallback getErrorListener(NetworkListenableImageView view) {
        return view.errorListener;
    }

    public static ImageLoadCallback getLoadListener(NetworkListenableImageView view) {
        return view.loadListener;
    }

    /**
     * The same url again keeps the current load. An empty url shows the default image.
     */
    public void setImageUrl(String url, BatchingImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    public String getUrl() {
        return url;
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setErrorListener(ImageErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    public void setSuccessListener(ImageLoadCallback loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Starts a load unless the view has no size yet (and doesn't wrap its content) or the url is
     * already loading; a load for an older url is cancelled.
     */
    void loadImageIfNecessary(boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        boolean isFullyWrapContent = getLayoutParams() != null
                && getLayoutParams().height == LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == LayoutParams.WRAP_CONTENT;
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            if (imageContainer != null) {
                imageContainer.cancelLoad();
                imageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        if (imageContainer != null && imageContainer.getName() != null) {
            if (imageContainer.getName().equals(url)) {
                return;
            }
            imageContainer.cancelLoad();
            setDefaultImageOrNull();
        }

        imageContainer = imageLoader.get(url, new ImageLoadListener(this, isInLayoutPass));
    }

    private void setDefaultImageOrNull() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (imageContainer != null) {
            imageContainer.cancelLoad();
            setImageBitmap(null);
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
