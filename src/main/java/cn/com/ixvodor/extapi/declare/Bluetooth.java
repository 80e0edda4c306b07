/*
 * Keeps one RFCOMM serial-port link to a remote device, chosen by MAC address, over the default
 * adapter. connect opens the socket and stores its two streams in fields. SendData, ReceiveData
 * and socketIsClosed all work through those stored streams. close releases them and clears the
 * isconnect flag. connect never sets that flag itself; only socketIsClosed or set_isConnect marks
 * the link as live. A failed connect or a failed byte send calls close.
 */
package cn.com.ixvodor.extapi.declare;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

public class Bluetooth {
    private final BluetoothAdapter btAdapt;
    private BluetoothDevice btDev;
    /**
     * Standard Serial Port Profile service UUID, which connect uses to open the RFCOMM socket.
     */
    protected final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private BluetoothSocket btSocket;
    /**
     * Only read and written through its accessors here; connect sets it to true before cancelling
     * discovery.
     */
    private volatile boolean _discoveryFinished;
    private volatile boolean isconnect;
    private OutputStream outStream = null;
    private InputStream inStream = null;
    protected byte mInputMode;
    protected byte mOutputMode;

    public Bluetooth() {
        btAdapt = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Reports the stored flag only; socketIsClosed recomputes it from the adapter state and the
     * stream fields.
     */
    public Boolean isConnect() {
        return this.isconnect;
    }

    public void set_isConnect(boolean connected) {
        isconnect = connected;
    }

    public Boolean hasAdapter() {
        if (btAdapt == null) {
            return false;
        } else {
            return true;
        }
    }

    public BluetoothAdapter adapter() {
        return btAdapt;
    }

    public boolean is_discoveryFinished() {
        return _discoveryFinished;
    }

    public void set_discoveryFinished(boolean finished) {
        _discoveryFinished = finished;
    }

    public enum chkType {
        Search,
        Bound
    }

    public enum charsetType {
        GB2312,
        GBK,
        UTF8
    }

    /**
     * 配对一个未配对的蓝牙设备
     *
     * @param MacText 设备Mac地址
     * @return 错误信息（空字符串为成功，其他为失败）
     */
    public String BoundDevice(String MacText) {

        // An empty string means success; each failure branch replaces it with a message, so
        // callers test for emptiness.
        String errorSign = "";
        /*
         *  开始配对设备前停止设备扫描
         * */
        if (btAdapt != null) {
            btAdapt.cancelDiscovery();
        }

        if (!BluetoothAdapter.checkBluetoothAddress(MacText)) {
            errorSign = "获取远程蓝牙设备Mac地址失败！";
        } else {
            btDev = btAdapt == null ? null : btAdapt.getRemoteDevice(MacText);
            if (btDev == null) {
                errorSign = "创建远程蓝牙设备对象失败！";
            } else {
                try {
                    // A device that is already bonded gets no new bond request, and the method
                    // returns success for it.
                    if (btDev.getBondState() != btDev.BOND_BONDED) {
                        if (!BluetoothHelper.createBond(btDev)) {
                            errorSign = "配对打印机失败！";
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex);
                    errorSign = "系统异常，配对蓝牙设备请求失败！";
                }
            }
        }
        return errorSign;
    }

    /**
     * Returns the inverse of the recomputed flag, which is false whenever the adapter is disabled,
     * turning off or off. It checks only whether the socket and stream fields are present, not
     * whether the remote end still answers.
     */
    public boolean socketIsClosed() {
        if (!btAdapt.isEnabled() ||
                (btAdapt.getState() == BluetoothAdapter.STATE_TURNING_OFF ||
                        btAdapt.getState() == BluetoothAdapter.STATE_OFF)) {
            isconnect = false;
        } else if (btSocket != null &&
                (inStream != null &&
                        outStream != null)) {
            // With the adapter on, the flag follows whether the socket and both streams exist.
            isconnect = true;
        } else {
            isconnect = false;
        }
        return !isconnect;
    }

    /**
     * 与选定的蓝牙设备尝试连接
     *
     * @return 是否成功
     */
    public boolean connect(String MacText) {
        boolean flag = false;
        set_discoveryFinished(true);    //关闭手机蓝牙搜索响应
        if (btAdapt != null) {
            btAdapt.cancelDiscovery();
        }

        if (BluetoothAdapter.checkBluetoothAddress(MacText)) {
            btDev = btAdapt == null ? null : btAdapt.getRemoteDevice(MacText);
        } else {
            // An invalid address closes any existing link before the method returns false.
            close();
            return flag;
        }
        try {
            // Because connect never sets isconnect, this branch runs unless socketIsClosed or
            // set_isConnect has already marked the link live; in that case true is returned
            // without opening a new socket.
            if (!isconnect) {
                if (btDev != null) {
                    UUID ouuid = UUID.fromString(SPP_UUID);
                    btSocket = btDev.createRfcommSocketToServiceRecord(ouuid);
                    // Blocks until the RFCOMM link is up or throws, so the streams are fetched
                    // only from a connected socket.
                    btSocket.connect();
                    outStream = btSocket.getOutputStream();
                    inStream = btSocket.getInputStream();
                    System.out.println("连接成功！");
                    flag = true;
                } else {
                    flag = false;
                }
            } else {
                flag = true;
            }
        } catch (Exception ex) {
            flag = false;
            System.out.println("连接失败，原因：" + ex);
        }
        // Every failure path, including a null device, tears down partial state through close.
        if (flag == false) {
            close();
        }

        return flag;
    }
    /**
     * 打开手机蓝牙
     */
    public void openBluetooth() {
        if (btAdapt != null) {
            if (!btAdapt.isEnabled()) {
                btAdapt.enable();
            }
        }
    }
    /**
     * 关闭手机蓝牙
     */
    public void closeBluetooth() {
        if (btAdapt != null) {
            if (btAdapt.isEnabled()) {
                btAdapt.disable();
            }
        }
    }
    /**
     * 返回一个已连接的蓝牙设备句柄
     */
    public BluetoothDevice connectDevice() {
        return btDev;
    }
    /**
     * 关闭蓝牙连接
     */
    public void close() {
        // Cleared first so that callers see the link as down while the socket and streams are
        // being released.
        isconnect = false;
        try {
            if (btAdapt != null) {
                btAdapt.cancelDiscovery();
            }
            if (btSocket != null) {
                btSocket.close();
                btSocket = null;
            }
            if (inStream != null) {
                inStream.close();
                inStream = null;
            }
            if (outStream != null) {
                outStream.close();
                outStream = null;
            }
        } catch (Exception e) {
            // An exception sets the flag back to true, and any fields not yet reached keep their
            // current values.
            isconnect = true;
            System.out.println("关闭连接失败，原因：" + e);
        }
    }

    /**
     * 接收数据
     *
     * @return 收到的数据报
     */
    public byte[] ReceiveData() {
        // A frame starts with the byte 'f' and carries its total length, header included, in its
        // second byte. The method returns null on a timeout, a wrong first byte, a lost link or an
        // exception.
        byte data[] = null;
        try {
            if (inStream != null) {
                long start = new Date().getTime();
                // 256 bytes can hold the largest length a single length byte can state, which is
                // 255.
                byte[] _data = new byte[256];
                int num = 0;
                while (num < 1) {
                    if (socketIsClosed() == true ||
                            isConnect() == false)
                        break; // 连接丢失，则跳出循環。
                    while (true) {
                        if (inStream.available() == 0) {
                            long nowTime = new Date().getTime();
                            // Integer division means the elapsed seconds must exceed 5, so the
                            // wait gives up after 6000 ms with no bytes; it polls every 50 ms.
                            if ((nowTime - start) / 1000 > 5) {
                                return data;
                            }
                            Thread.sleep(50);
                        } else {
                            break;
                        }
                    }
                    // Reads at most the two header bytes; the outer loop repeats only if read
                    // returns 0.
                    num = inStream.read(_data, 0, 2);

                    if (num > 0)
                        break;
                }
                if (num > 0){
                    if (_data[0] != 'f'){
                        return data;
                    }
                    // If only the 'f' has arrived, waits 500 ms and then reads the length byte.
                    if (num == 1) {
                        Thread.sleep(500);
                        num += inStream.read(_data, 1, 1);
                    }
                    // Masking makes the length byte unsigned: for a second byte of 0x0A, 8 more
                    // bytes are requested to reach a total of 10.
                    int readLeng = inStream.read(_data, 2, (0xff&_data[1]) - 2);
                    num += readLeng;
                    // Keeps reading in 500 ms steps until exactly the stated length is in the
                    // buffer; this loop has no timeout.
                    while(num != (0xff&_data[1])) {
                        Thread.sleep(500);
                        readLeng = inStream.read(_data, num, (0xff&_data[1]) - num);
                        num += readLeng;
                    }
                    data = new byte[num];
                    System.arraycopy(_data, 0, data, 0, num);

                }
            }

        } catch (Exception e) {
            System.out.println("接收信息失败，原因：" + e);
        }
        return data;
    }

    /**
     * 发送数据
     *
     * @param data 待发送的数据
     * @return 返回已成功发送的数据长度
     */
    public int SendData(byte[] data) {
        // -1 means nothing was reported as sent: the stream or the data was null, or a write
        // threw.
        int num = -1;
        try {
            if (outStream != null && data != null) {
                // Payloads over 4096 bytes go out in 4096-byte writes with 5 ms pauses. For 10000
                // bytes that is two full chunks, then the remaining 1808 bytes from offset 8192.
                // Exactly 4096 bytes is sent in one write.
                if (data.length > 4096) {
                    int v_left = data.length;
                    int i_sp = 0;
                    while (i_sp < data.length && v_left >= 4096) {
                        outStream.write(data, i_sp, 4096);
                        i_sp += 4096;
                        v_left -= 4096;
                        Thread.sleep(5);
                    }
                    if (v_left > 0) {
                        Thread.sleep(5);
                        outStream.write(data, (data.length - v_left), v_left);
                    }
                }else{
                    outStream.write(data, 0, data.length);
                }
                outStream.flush();
                // On success the full array length is returned, whether it went out in one write
                // or in several chunks.
                num = data.length;
            }

        } catch (Exception e) {
            // A write failure drops the whole connection, so the next call must connect again.
            close();
            System.out.println("发送信息失败，原因：" + e);
        }
        return num;
    }

    /**
     * 发送数据
     *
     * @param data 待发送的文本
     * @param utfType 文本编码
     * @return 返回已成功发送的数据长度
     */
    public int SendData(String data, charsetType utfType) {
        int num = -1;
        try {
            if (outStream != null) {

                String utf = "UTF-8";
                // UTF8, and any other value not matched here, keeps the UTF-8 default.
                switch (utfType) {
                    case GB2312:
                        utf = "GB2312";
                        break;
                    case GBK:
                        utf = "GBK";
                        break;
                }
                byte[] dt = data.getBytes(utf);
                outStream.write(dt);
                outStream.flush();
                // The count is in encoded bytes, not characters. Unlike the byte overload, a
                // failure here leaves the connection open.
                num = dt.length;
            }

        } catch (Exception e) {
            System.out.println("发送信息失败，原因：" + e);
        }
        return num;
    }

    /**
     * 接收数据
     *
     * @param data 用于确定接收缓冲区大小的文本
     * @param utfType 文本编码
     * @return 实际接收到的数据长度
     */
    public int ReceiveData(String data, charsetType utfType) {
        // The text only sets the buffer size: it is encoded in the chosen charset, and one read
        // fills that array. The read count is returned, or -1 at end of stream or on an exception.
        // The received bytes themselves are not passed back.
        int num = -1;
        try {
            if (inStream != null) {

                String utf = "UTF-8";
                switch (utfType) {
                    case GB2312:
                        utf = "GB2312";
                        break;
                    case GBK:
                        utf = "GBK";
                        break;
                }
                byte[] dt = data.getBytes(utf);
                num = inStream.read(dt);
            }

        } catch (Exception e) {
            System.out.println("接收信息失败，原因：" + e);
        }
        return num;
    }
}
