/*
 * Turns a label bitmap into packed 1-bit rows and cuts them into chunks, each wrapped with its row
 * count in an ixvodorPrinterByteArrayHelper. createDotArray reads every pixel once. For the chosen
 * rotation it maps each output pixel back to a source pixel and sets a bit wherever isBlack says
 * so, then slices the finished buffer into consecutive row ranges. Subclasses supply only the two
 * per-millimetre scales, and the conversion itself never reads them.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;

import java.util.ArrayList;

/**
 * 标签位图转打印点阵的公共部分：按打印方向旋转，转为1位行数据（每行左侧点在首字节最高位，1=黑），
 * 再按行切段，每段为一帧0x1B的数据。各机型子类只给出每毫米点数。
 */
public abstract class ixvodorPrinterCreateDotArray {
    /** 每段最多字节数（一帧0x1B的数据部分） */
    private static final int MAX_CHUNK_BYTES = 4096;
    /** 0x1B的“剩余段数”只有一个字节 */
    private static final int MAX_CHUNK_COUNT = 255;

    /**
     * Dots per millimetre are exposed only through the getters; the conversion below works purely
     * in pixels.
     */
    private final float horizontalScale;
    private final float verticalScale;

    protected ixvodorPrinterCreateDotArray(float horizontalScale, float verticalScale) {
        this.horizontalScale = horizontalScale;
        this.verticalScale = verticalScale;
    }

    /** 横向每毫米点数 */
    public float getHorizontalScale() {
        return horizontalScale;
    }

    /** 纵向（走纸方向）每毫米点数 */
    public float getVerticalScale() {
        return verticalScale;
    }

    /**
     * @param bitmap       按本机型分辨率绘制好的标签
     * @param printDirect  0:0° 1:90° 2:180° 3:270°
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> createDotArray(Bitmap bitmap, int printDirect) {
        // The whole bitmap is copied into one int array, so memory use grows with width times
        // height.
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        bitmap.getPixels(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);

        // Directions 1 and 3 swap the axes, so a 100x40 source becomes 40 wide and 100 tall. Any
        // value other than 1, 2 or 3 is treated as 0, with no rotation.
        boolean swap = printDirect == 1 || printDirect == 3;
        int width = swap ? srcHeight : srcWidth;
        int height = swap ? srcWidth : srcHeight;
        // Rows are padded to whole bytes. Width 50 gives 7 bytes, and the last 6 bits of each row
        // stay 0, which is white.
        int rowBytes = (width + 7) / 8;
        byte[] dots = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sx;
                int sy;
                switch (printDirect) {
                    // Each output pixel pulls from one source pixel. For direction 1, output (0,0)
                    // reads source (0, srcHeight-1), so the source's bottom-left corner becomes
                    // the top-left.
                    case 1:  sx = y;                  sy = srcHeight - 1 - x; break;     // 顺时针90°
                    case 2:  sx = srcWidth - 1 - x;   sy = srcHeight - 1 - y; break;
                    case 3:  sx = srcWidth - 1 - y;   sy = x;                 break;
                    default: sx = x;                  sy = y;                 break;
                }
                if (isBlack(src[sy * srcWidth + sx])) {
                    // The leftmost dot goes in the most significant bit. For example, x = 10 lands
                    // in byte 1 of the row with mask 0x80 >> 2 = 0x20.
                    dots[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }

        // The first bound keeps a chunk within 4096 bytes: rowBytes 100 gives 40 rows, or 4000
        // bytes. A row wider than 4096 bytes still gets one row per chunk.
        int rowsPerChunk = Math.max(1, MAX_CHUNK_BYTES / rowBytes);
        // The second bound keeps the chunk count at or below 255 and wins whenever the two bounds
        // conflict. For height 20000 with rowBytes 100, ceil(20000/255) = 79 rows, so chunks grow
        // to 7900 bytes and there are 254 of them.
        rowsPerChunk = Math.max(rowsPerChunk, (height + MAX_CHUNK_COUNT - 1) / MAX_CHUNK_COUNT);
        ArrayList<ixvodorPrinterByteArrayHelper> chunks = new ArrayList<ixvodorPrinterByteArrayHelper>();
        for (int row = 0; row < height; row += rowsPerChunk) {
            // Only the last chunk can be shorter than rowsPerChunk. A zero-height bitmap yields an
            // empty list.
            int rows = Math.min(rowsPerChunk, height - row);
            byte[] chunk = new byte[rows * rowBytes];
            System.arraycopy(dots, row * rowBytes, chunk, 0, chunk.length);
            chunks.add(new ixvodorPrinterByteArrayHelper(chunk, rows));
        }
        return chunks;
    }

    /**
     * 不透明且亮度低于一半为黑点
     */
    private static boolean isBlack(int color) {
        // A pixel with alpha below 128 prints white whatever its colour.
        if (Color.alpha(color) < 128) {
            return false;
        }
        // This is an integer weighted sum whose weights total 1000, so the result stays within
        // 0..255. Mid grey (128,128,128) scores exactly 128 and therefore prints white.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return luminance < 128;
    }
}
