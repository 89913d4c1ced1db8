/*
 * Registers an AppGlideModule that overrides nothing, so Glide's default configuration stays in
 * place.
 */
package com.zallenor.asuswebstorage.model;

import com.bumptech.glide.module.AppGlideModule;

public class VolleyGlideModel extends AppGlideModule {
}
