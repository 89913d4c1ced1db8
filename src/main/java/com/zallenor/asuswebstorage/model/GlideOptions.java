package com.zallenor.asuswebstorage.model;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type of this app's Glide API (GlideRequests, GlideRequest). Glide's
 * annotation processor would generate it from VolleyGlideModel; none runs in this build, and no
 * GlideExtension adds options, so it is plain RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
