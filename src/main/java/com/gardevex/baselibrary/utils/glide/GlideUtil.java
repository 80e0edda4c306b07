/*
 * Static helpers that load a bitmap, drawable, path or URL string, Uri, file, resource id, URL,
 * byte array, package info or any object into an ImageView through Glide.with(context). Every
 * overload builds the Drawable request for its source and ends in the five-argument startLoad.
 * That method makes fresh options with the memory cache on and animation off, adds placeholder and
 * error images when given, and starts the load into the view.
 */
package com.gardevex.baselibrary.utils.glide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideUtil {

    //加载Bitmap到ImageView
    public static void load(Context context, Bitmap resources, ImageView imageView) {
        startLoad(Glide.with(context).load(resources), null, imageView);
    }

    //加载Drawable到ImageView
    public static void load(Context context, Drawable resources, ImageView imageView) {
        startLoad(Glide.with(context).load(resources), null, imageView);
    }

    //加载本地、网络图片地址到ImageView
    public static void load(Context context, String resources, ImageView imageView) {
        startLoad(Glide.with(context).load(resources), null, imageView);
    }

    //加载本地、网络图片地址到ImageView
    public static void load(Context context, String resources, ImageView imageView, Integer placeholder, Integer error) {
        // placeholder and error are resource ids; either may be null, and null leaves that image
        // unset.
        startLoad(Glide.with(context).load(resources), null, imageView, placeholder, error);
    }

    //加载Uri到ImageView
    public static void load(Context context, Uri resources, ImageView imageView) {
        startLoad(Glide.with(context).load(resources), null, imageView);
    }

    //加载File到ImageView
    public static void load(Context context, File resources, ImageView imageView) {
        startLoad(Glide.with(context).load(resources), null, imageView);
    }

    //加载整型图片资源到ImageView
    public static void load(Context context, Integer resources, ImageView imageView) {
        startLoad(Glide.with(context).load(resources), null, imageView);
    }

    //加载URL到ImageView
    public static void load(Context context, URL resources, ImageView imageView) {
        startLoad(Glide.with(context).load(resources), null, imageView);
    }

    //加载任意对象
    public static void load(Context context, Object resources, ImageView imageView) {
        // Used when the argument's static type fits no overload above, including an Object
        // variable that holds a String.
        startLoad(Glide.with(context).load(resources), null, imageView);
    }

    //加载字节流到ImageView
    public static void load(Context context, byte[] resources, ImageView imageView) {
        startLoad(Glide.with(context).load(resources), null, imageView);
    }

    private static void startLoad(RequestBuilder<Drawable> requestBuilder, RequestOptions options, ImageView imageView) {
        // The options argument is not forwarded, and null placeholder and error mean only the
        // fixed defaults apply.
        startLoad(requestBuilder, null, imageView, null, null);
    }

    //加载手机应用图标到ImageView
    public static void loadAppIcon(Context context, PackageInfo resources, ImageView imageView, Integer placeholder, Integer error) {
        startLoad(Glide.with(context).load(resources), null, imageView, placeholder, error);
    }

    private static void startLoad(RequestBuilder<Drawable> requestBuilder, RequestOptions options, ImageView imageView, Integer placeholder, Integer error) {
        // Every caller in this class passes null, so each load gets its own new RequestOptions and
        // settings from one call never carry into another.
        if (options == null) {
            options = new RequestOptions();
        }
        // These setters change the fresh options in place, so their return values can be ignored;
        // dontAnimate turns off the transition when the image appears.
        options.skipMemoryCache(false);
        options.dontAnimate();
        if (placeholder != null) {
            options.placeholder(placeholder);
        }
        if (error != null) {
            options.error(error);
        }
        // into starts the request and ties it to the view, which cancels any earlier Glide load on
        // the same ImageView.
        requestBuilder.apply(options).into(imageView);
    }
}
