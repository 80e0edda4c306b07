/*
 * Prints bitmaps on a bonded Bluetooth label printer by turning each one into a 1-bit raster and
 * sending it with text commands. A static Bluetooth instance keeps one connected link shared by
 * all PrinterW10 objects. PrintContent_W10 creates and connects that link on first use and reuses
 * it afterwards; Close, which a failed send also calls, clears it. LabelPrint runs
 * PrintContent_W10 over a list. Callers read 3 as success and 2 as a connection or send failure.
 */
package cn.com.ixvodor.extapi.declare;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;
import java.util.Set;

public class PrinterW10 {

    /**
     * Shared across instances, so a link connected by one PrinterW10 is reused by the others until
     * Close clears it.
     */
    private static Bluetooth bluetooth_w10;//唯一性

    private Bluetooth  bluetooth;
    /**
     * Address of the printer found among the bonded devices; it stays empty when none matches.
     */
    private String deviceMask;

    public PrinterW10() {
        bluetooth = new Bluetooth();
        deviceMask = "";
    }

    /**
     * 连续打印
     * @param orgBmpList 图片列表
     * @param copies 打印份数
     * @return 3表示成功
     */
    public int LabelPrint(List<Bitmap> orgBmpList,int copies){
        // An empty list returns -1. Otherwise the method returns the code of the last image tried,
        // stopping at the first result that is not 3.
        int result = -1;
        for (Bitmap bmp :
                orgBmpList) {
            result = PrintContent_W10(bmp,copies,5);
            if (result != 3){
                break;
            }
        }
        return result;
    }

    /**
     * 库内部各关联变量清空处理
     */
    public void Close() {
        if (bluetooth != null){
            try {
                bluetooth.close();
                // Clearing the shared link makes the next print search the bonded devices and
                // connect again.
                bluetooth_w10 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 打印
     * @param connTryCount ：用于连接打印机的重试次数
     * @return
     * 2：连接打印机失败
     * 3: 打印成功
     */
    private int PrintContent_W10(Bitmap orgBmp, int copies,int connTryCount){
        try {
            if(bluetooth_w10 ==null) {
                Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                for (BluetoothDevice device : bondedDevices) {
                    // The address of the first bonded device whose name contains "IXVODOR" is used;
                    // without one the address stays empty and connecting fails.
                    if (device.getName() != null && device.getName().contains("IXVODOR")) {
                        deviceMask = device.getAddress();
                        break;
                    }
                }
                bluetooth = new Bluetooth();
                // On a fresh instance the first send always returns -1 because no stream exists
                // yet, so at least one connect-then-send round is needed.
                if (connTryCount<2) connTryCount=2;
                int nRet = -1;
                for(int i=0; i<connTryCount; i++){
                    // The clear-buffer command doubles as the connectivity test: -1 means there is
                    // no stream or the write failed.
                    nRet = bluetooth.SendData("N\r", Bluetooth.charsetType.GBK);// 清除缓存指令
                    if (nRet!=-1)
                        break;
                    bluetooth.connect(deviceMask);
                }
                if (nRet==-1) return 2;
                else bluetooth_w10 = bluetooth;
            }else{
                bluetooth = bluetooth_w10;
            }

            int width = orgBmp.getWidth();
            int height = orgBmp.getHeight();
            // Drawing onto an ARGB_8888 copy gives getPixel one colour format, whatever the source
            // bitmap's config.
            Bitmap argbBmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(argbBmp);
            canvas.drawBitmap(orgBmp, 0, 0, null);
            // Rows are packed 8 pixels per byte, rounded up: a width of 10 gives 2 bytes per row.
            int rowBytes = width / 8;
            if(width%8>0) rowBytes += 1;
            byte[] bmpImage = new byte[rowBytes*height];
            //逐行进行数据转化
            for (int curH = 0; curH < height; curH++) {
                int curW = 0;
                int rowStart = rowBytes * curH;//当前行所在的数据段
                StringBuilder str = new StringBuilder();
                while (curW < width) {
                    int bt_code;
                    // Transparent (0) and opaque white (-1, that is 0xFFFFFFFF) pixels become 1
                    // bits and every other colour a 0 bit, filled from the most significant bit.
                    if (argbBmp.getPixel(curW, curH) == 0 || argbBmp.getPixel(curW, curH) == -1) {
                        str.append("1");
                    } else {
                        str.append("0");
                    }
                    if (str.length() == 8) {
                        bt_code = Integer.parseInt(str.toString(), 2);
                        //当前字节为：(curW+1)/8-1
                        bmpImage[rowStart + ((curW + 1) / 8) - 1] = (byte) (bt_code & 0xFF);
                        str = new StringBuilder();
                    }
                    curW++;
                }
                // A partial last byte is padded with 1s, the same bit as white: with a width of
                // 10, the last two pixels are followed by six 1s.
                if (str.length() > 0){
                    int cLen = str.length();
                    while(cLen < 8){
                        str.append("1");
                        cLen = str.length();
                    }
                    bmpImage[rowStart + rowBytes - 1] = (byte) (Integer.parseInt(str.toString(), 2) & 0xFF);
                }
            }


            //传输
            // Raster header gives the image position 0,0, the row width in bytes and the row
            // count, followed by the raw bitmap and a carriage return. A failed send drops the
            // shared link, so the next print connects again.
            if (bluetooth.SendData("N\r", Bluetooth.charsetType.GBK) == -1// 清除缓存指令
                    || bluetooth.SendData("GW0,0," + rowBytes + "," + height + ",", Bluetooth.charsetType.GBK) == -1
                    || bluetooth.SendData(bmpImage) == -1
                    || bluetooth.SendData("\r", Bluetooth.charsetType.GBK) == -1
                    || bluetooth.SendData("W" + copies + "\r", Bluetooth.charsetType.GBK) == -1) {// 打印指令
                Close();
                return 2;
            }
        } catch (Exception ex) {
            // Any exception, for example from a null bitmap or a missing adapter, reports 2
            // without clearing the shared link.
            return 2;
        }
        return 3;
    }

}
