package com.gardevex.baselibrary.utils.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options type used by GlideRequests (what Glide's annotation processor would generate;
 * no extra options are defined).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
