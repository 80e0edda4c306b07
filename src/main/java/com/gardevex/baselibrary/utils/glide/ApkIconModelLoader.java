/*
 * Maps each PackageInfo to a fetcher for its icon, and accepts every PackageInfo it is offered.
 */
package com.gardevex.baselibrary.utils.glide;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class ApkIconModelLoader implements ModelLoader<PackageInfo, InputStream> {

    private Context context;

    public ApkIconModelLoader(Context context) {
        this.context = context;
    }

    @Override
    public LoadData<InputStream> buildLoadData(PackageInfo packageInfo, int width, int height, Options options) {
        // The cache key is the PackageInfo object itself, so cache hits depend on its equals and
        // hashCode. Width, height and options are ignored.
        return new ModelLoader.LoadData<>(new ObjectKey(packageInfo), new ApkIconFetcher(context, packageInfo));
    }

    @Override
    public boolean handles(PackageInfo packageInfo) {
        return true;
    }
}
