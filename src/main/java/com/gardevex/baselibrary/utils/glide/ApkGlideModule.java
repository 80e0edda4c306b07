/*
 * Registers with Glide a loader that turns a PackageInfo model into an InputStream of that app's
 * icon.
 */
package com.gardevex.baselibrary.utils.glide;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * 注册用于加载已安装应用图标的模型加载器.
 */
@GlideModule
public class ApkGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Unlike append, prepend makes Glide try this loader before any others registered for the
        // same model and data types.
        registry.prepend(PackageInfo.class, InputStream.class, new ApkModelLoaderFactory(context));
    }
}
