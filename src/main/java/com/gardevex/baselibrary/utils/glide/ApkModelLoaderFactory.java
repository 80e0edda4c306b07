/*
 * Glide calls this factory to create the icon model loader. It keeps the Context given at
 * registration and passes it to each loader it builds.
 */
package com.gardevex.baselibrary.utils.glide;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class ApkModelLoaderFactory implements ModelLoaderFactory<PackageInfo, InputStream> {
    private Context context;

    public ApkModelLoaderFactory(Context context) {
        this.context = context;
    }

    @Override
    public ModelLoader<PackageInfo, InputStream> build(MultiModelLoaderFactory multiFactory) {
        // multiFactory is unused because the loader does not delegate to other loaders.
        return new ApkIconModelLoader(context);
    }

    @Override
    public void teardown() {

    }
}
