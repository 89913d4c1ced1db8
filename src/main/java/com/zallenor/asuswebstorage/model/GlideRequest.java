/*
 * Typed request builder for the Glide image library. Every option method defers to RequestBuilder
 * and casts the result back to GlideRequest, so chained calls such as load(...).centerCrop() keep
 * this type and TranscodeT. GlideRequests creates instances through the package-private
 * constructors. No state is added here; all options live in the inherited builder, which is
 * mutable, so clone() is used to branch one configured request into two.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class GlideRequest<TranscodeT> extends RequestBuilder<TranscodeT> implements Cloneable {

    /**
     * Copies the settings of another builder into a request that yields transcodeClass;
     * getDownloadOnlyRequest uses this.
     */
    GlideRequest(@NonNull Class<TranscodeT> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Fresh builder tied to a RequestManager; GlideRequests.as calls this for each resource class.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeT> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copies this request into a File-typed one and applies DOWNLOAD_ONLY_OPTIONS, which set a
     * disk cache strategy, low priority and skipping of the memory cache.
     */
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Glide expects 0 to 1 and throws IllegalArgumentException otherwise, so 0.5 on a 400x300
     * target loads at 200x150. Here and below, the cast holds because the base method returns this
     * builder or a clone of it, and a clone keeps the runtime class.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequest<TranscodeT>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest<TranscodeT>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeT>) super.useAnimationPool(flag);
    }

    /**
     * With true, a resource missing from the memory and disk caches makes the load fail instead of
     * being fetched.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequest<TranscodeT>) super.onlyRetrieveFromCache(flag);
    }

    /**
     * Chooses which forms of the resource are written to the disk cache: source data, decoded
     * output, both or none.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeT>) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> priority(Priority priority) {
        return (GlideRequest<TranscodeT>) super.priority(priority);
    }

    /**
     * Shown while the load runs; the int overload below takes a drawable resource id instead.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> placeholder(Drawable drawable) {
        return (GlideRequest<TranscodeT>) super.placeholder(drawable);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> placeholder(int resourceId) {
        return (GlideRequest<TranscodeT>) super.placeholder(resourceId);
    }

    /**
     * Shown when the model is null; without one, Glide shows the error drawable, then the
     * placeholder.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> fallback(Drawable drawable) {
        return (GlideRequest<TranscodeT>) super.fallback(drawable);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> fallback(int resourceId) {
        return (GlideRequest<TranscodeT>) super.fallback(resourceId);
    }

    /**
     * Shown when the load fails; error(RequestBuilder) further down starts a whole second request
     * instead.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> error(Drawable drawable) {
        return (GlideRequest<TranscodeT>) super.error(drawable);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> error(int resourceId) {
        return (GlideRequest<TranscodeT>) super.error(resourceId);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> theme(Resources.Theme theme) {
        return (GlideRequest<TranscodeT>) super.theme(theme);
    }

    /**
     * True keeps the result out of the memory cache for both reading and writing; the disk cache
     * is unaffected.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> skipMemoryCache(boolean skip) {
        return (GlideRequest<TranscodeT>) super.skipMemoryCache(skip);
    }

    /**
     * Loads at this exact pixel size instead of the target view's size; override(500) below equals
     * override(500, 500).
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> override(int width, int height) {
        return (GlideRequest<TranscodeT>) super.override(width, height);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> override(int size) {
        return (GlideRequest<TranscodeT>) super.override(size);
    }

    /**
     * Mixed into the cache keys, so a new signature makes Glide treat an unchanged model as a new
     * resource.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> signature(Key signature) {
        return (GlideRequest<TranscodeT>) super.signature(signature);
    }

    /**
     * Setting the same option again replaces the earlier value.
     */
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeT> set(Option<Y> option, Y value) {
        return (GlideRequest<TranscodeT>) super.set(option, value);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> decode(Class<?> clazz) {
        return (GlideRequest<TranscodeT>) super.decode(clazz);
    }

    /**
     * Format and quality below are used when Glide encodes transformed bitmaps for its disk cache;
     * quality runs from 0 to 100.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> encodeFormat(Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeT>) super.encodeFormat(format);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> encodeQuality(int quality) {
        return (GlideRequest<TranscodeT>) super.encodeQuality(quality);
    }

    /**
     * Time in microseconds that picks the video frame to decode, so 2000000 takes the frame at two
     * seconds.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> frame(long frameTimeMicros) {
        return (GlideRequest<TranscodeT>) super.frame(frameTimeMicros);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> format(DecodeFormat format) {
        return (GlideRequest<TranscodeT>) super.format(format);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> disallowHardwareConfig() {
        return (GlideRequest<TranscodeT>) super.disallowHardwareConfig();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> downsample(DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeT>) super.downsample(strategy);
    }

    /**
     * Timeout in milliseconds for HTTP fetches of the model.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> timeout(int timeout) {
        return (GlideRequest<TranscodeT>) super.timeout(timeout);
    }

    /**
     * Optional forms apply the transformation only to resource types that support it and skip the
     * rest. The plain forms, such as centerCrop, fail the load on an unsupported type.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> optionalCenterCrop() {
        return (GlideRequest<TranscodeT>) super.optionalCenterCrop();
    }

    /**
     * Scales so the image fills the target and crops the overflow; fitCenter below scales to fit
     * inside with no cropping.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> centerCrop() {
        return (GlideRequest<TranscodeT>) super.centerCrop();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> optionalFitCenter() {
        return (GlideRequest<TranscodeT>) super.optionalFitCenter();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> fitCenter() {
        return (GlideRequest<TranscodeT>) super.fitCenter();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> optionalCenterInside() {
        return (GlideRequest<TranscodeT>) super.optionalCenterInside();
    }

    /**
     * Like fitCenter, but never scales up an image that already fits.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> centerInside() {
        return (GlideRequest<TranscodeT>) super.centerInside();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> optionalCircleCrop() {
        return (GlideRequest<TranscodeT>) super.optionalCircleCrop();
    }

    /**
     * Crops to a centred circle, which leaves the corners transparent.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> circleCrop() {
        return (GlideRequest<TranscodeT>) super.circleCrop();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeT>) super.transform(transformation);
    }

    /**
     * Several transformations are applied in the order given as one combined transformation, and a
     * later transform call replaces them.
     */
    @CheckResult
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<TranscodeT> transform(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeT>) super.transform(transformations);
    }

    @CheckResult
    @SuppressWarnings("unchecked")
    @Deprecated
    @Override
    public GlideRequest<TranscodeT> transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeT>) super.transforms(transformations);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeT>) super.optionalTransform(transformation);
    }

    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeT> optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeT>) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Registers a transformation for one resource class only, such as Bitmap or GifDrawable,
     * leaving other classes as they were.
     */
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeT> transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeT>) super.transform(resourceClass, transformation);
    }

    /**
     * Removes every transformation set so far, including ones from earlier calls.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> dontTransform() {
        return (GlideRequest<TranscodeT>) super.dontTransform();
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> dontAnimate() {
        return (GlideRequest<TranscodeT>) super.dontAnimate();
    }

    /**
     * Merges the given options into this request; values in options override matching ones already
     * set.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideRequest<TranscodeT>) super.apply(options);
    }

    /**
     * Runs when the resource is shown; dontAnimate above turns animations off.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> transition(@NonNull TransitionOptions<?, ? super TranscodeT> options) {
        return (GlideRequest<TranscodeT>) super.transition(options);
    }

    /**
     * Replaces any listeners already set, while addListener below appends to them.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> listener(RequestListener<TranscodeT> listener) {
        return (GlideRequest<TranscodeT>) super.listener(listener);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeT> addListener(RequestListener<TranscodeT> listener) {
        return (GlideRequest<TranscodeT>) super.addListener(listener);
    }

    /**
     * A second request started only when this one fails; its result is shown in place of the error
     * drawable.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> error(RequestBuilder<TranscodeT> builder) {
        return (GlideRequest<TranscodeT>) super.error(builder);
    }

    /**
     * The thumbnail request runs alongside the main one, and its result shows until the main
     * result is ready.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> thumbnail(RequestBuilder<TranscodeT> builder) {
        return (GlideRequest<TranscodeT>) super.thumbnail(builder);
    }

    @CheckResult
    @SuppressWarnings("unchecked")
    @SafeVarargs
    @Override
    public final GlideRequest<TranscodeT> thumbnail(RequestBuilder<TranscodeT>... builders) {
        return (GlideRequest<TranscodeT>) super.thumbnail(builders);
    }

    /**
     * With 0.25, the thumbnail is this same request loaded at a quarter of the target size; Glide
     * expects a value from 0 to 1.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeT> thumbnail(float sizeMultiplier) {
        return (GlideRequest<TranscodeT>) super.thumbnail(sizeMultiplier);
    }

    //region [Back inherit method]  Back inherit method
    @Override
    public GlideRequest<TranscodeT> load(Object model) {
        // The load overloads set the model while keeping this subclass's type; Integer takes a raw
        // or drawable resource id, and byte[] decodes data already in memory.
        return (GlideRequest<TranscodeT>)super.load(model);
    }

    @Override
    public GlideRequest<TranscodeT> load(Bitmap bitmap) {
        return (GlideRequest<TranscodeT>)super.load(bitmap);
    }

    @Override
    public GlideRequest<TranscodeT> load(Drawable drawable) {
        return (GlideRequest<TranscodeT>)super.load(drawable);
    }

    @Override
    public GlideRequest<TranscodeT> load(String string) {
        return (GlideRequest<TranscodeT>)super.load(string);
    }

    @Override
    public GlideRequest<TranscodeT> load(Uri uri) {
        return (GlideRequest<TranscodeT>)super.load(uri);
    }

    @Override
    public GlideRequest<TranscodeT> load(File file) {
        return (GlideRequest<TranscodeT>)super.load(file);
    }

    @Override
    public GlideRequest<TranscodeT> load(@RawRes @DrawableRes Integer id) {
        return (GlideRequest<TranscodeT>)super.load(id);
    }

    @Deprecated
    @Override
    public GlideRequest<TranscodeT> load(URL url) {
        return (GlideRequest<TranscodeT>)super.load(url);
    }

    @Override
    public GlideRequest<TranscodeT> load(byte[] model) {
        return (GlideRequest<TranscodeT>)super.load(model);
    }

    /**
     * Copies the options, so the clone can be changed without touching this request.
     */
    @Override
    public GlideRequest<TranscodeT> clone() {
        return (GlideRequest<TranscodeT>)super.clone();
    }
    //endregion
}
