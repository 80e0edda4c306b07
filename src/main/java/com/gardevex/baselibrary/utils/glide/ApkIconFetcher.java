/*
 * Gives Glide an installed app's icon as PNG bytes. loadData loads the icon Drawable through the
 * PackageManager, converts it to a Bitmap, compresses it, and passes an in-memory stream to the
 * callback. The work runs in one call, and cleanup and cancel do nothing.
 */
package com.gardevex.baselibrary.utils.glide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.gardevex.baselibrary.utils.DrawableUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 将应用图标编码为PNG流供Glide解码.
 */
public class ApkIconFetcher implements DataFetcher<InputStream> {
    private Context context;
    private PackageInfo packageInfo;
    private final PackageManager packageManager;

    public ApkIconFetcher(Context context, PackageInfo packageInfo) {
        this.context = context;
        this.packageInfo = packageInfo;
        packageManager = context.getPackageManager();
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        try {
            // Any exception from loading, converting or compressing is sent to onLoadFailed, so
            // Glide gets no data for this request.
            callback.onDataReady(bitmap2InputStream(DrawableUtil.drawable2Bitmap(packageInfo.applicationInfo.loadIcon(packageManager))));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoadFailed(e);
        }
    }

    private InputStream bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. The whole image is buffered
        // in memory before it is wrapped as a stream.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the bytes came from the device, not from a remote source.
        return DataSource.LOCAL;
    }
}
