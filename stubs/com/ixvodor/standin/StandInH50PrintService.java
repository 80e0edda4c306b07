/*
 * Stand-in for: the H50 print service app that cn.com.ixvodor.extapi.declare.PrinterH50 binds with
 * the action "com.ixvodor.server.Printer" over Jack.WewinPrinterHelper.IService. It takes the print
 * job from the bind intent's extras (modelWidth, modelHeight, printCount, ddfGap, printHashtable)
 * and prints it when callMethodInService is called: each image entry's PNG bytes are decoded and
 * kept with its position and copies.
 */
package com.ixvodor.standin;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Jack.WewinPrinterHelper.IService;

/**
 * 替身H50打印服务：绑定时收下打印任务，callMethodInService时“打印”并返回结果文字
 */
public class StandInH50PrintService extends Service {

    /**
     * 打印出的一个图片
     */
    public static final class PrintedImage {
        public final Bitmap bitmap;
        public final int left;
        public final int top;
        public final int rotate;
        public final int copies;
        public final int labelWidth;
        public final int labelHeight;

        PrintedImage(Bitmap bitmap, int left, int top, int rotate, int copies, int labelWidth, int labelHeight) {
            this.bitmap = bitmap;
            this.left = left;
            this.top = top;
            this.rotate = rotate;
            this.copies = copies;
            this.labelWidth = labelWidth;
            this.labelHeight = labelHeight;
        }
    }

    private static final List<PrintedImage> printed = new ArrayList<PrintedImage>();
    private static int callCount = 0;
    private volatile Intent job;

    private final IService.Stub binder = new IService.Stub() {
        @Override
        public String callMethodInService() {
            return print();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        job = intent;
        return binder;
    }

    public static synchronized List<PrintedImage> getPrinted() {
        return new ArrayList<PrintedImage>(printed);
    }

    public static synchronized int getCallCount() {
        return callCount;
    }

    public static synchronized void clear() {
        printed.clear();
        callCount = 0;
    }

    private String print() {
        Intent intent = job;
        List<PrintedImage> images = new ArrayList<PrintedImage>();
        synchronized (StandInH50PrintService.class) {
            callCount++;
        }
        if (intent == null) {
            return "没有打印任务";
        }
        int copies = intent.getIntExtra("printCount", 1);
        int width = intent.getIntExtra("modelWidth", 0);
        int height = intent.getIntExtra("modelHeight", 0);
        Serializable content = intent.getSerializableExtra("printHashtable");
        if (!(content instanceof List) || copies <= 0) {
            return "打印内容错误";
        }
        for (Object page : (List<?>) content) {
            Object imageList = page instanceof Map ? ((Map<?, ?>) page).get("image") : null;
            if (!(imageList instanceof List)) {
                continue;
            }
            for (Object item : (List<?>) imageList) {
                if (!(item instanceof HashMap)) {
                    continue;
                }
                Map<?, ?> image = (Map<?, ?>) item;
                Object bytes = image.get("img");
                Bitmap bitmap = bytes instanceof byte[] ? BitmapFactory.decodeByteArray((byte[]) bytes, 0, ((byte[]) bytes).length) : null;
                if (bitmap == null) {
                    return "图片数据错误";
                }
                images.add(new PrintedImage(bitmap, intValue(image.get("left")), intValue(image.get("top")),
                        intValue(image.get("rotate")), copies, width, height));
            }
        }
        if (images.isEmpty()) {
            return "没有打印内容";
        }
        synchronized (StandInH50PrintService.class) {
            printed.addAll(images);
        }
        return "打印成功，共" + images.size() * copies + "张";
    }

    private static int intValue(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
