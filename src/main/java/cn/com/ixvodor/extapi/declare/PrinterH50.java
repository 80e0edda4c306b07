/*
 * Prints by handing a job to a separate Android service that answers the action
 * com.ixvodor.server.Printer, not over a direct link. GetPrintHashMap packs a bitmap as PNG into
 * an image-list map. PrintContent_H50 puts an image list, the label size, the copy count and the
 * gap into an intent and binds to the service. When the service connects, the callback calls its
 * single method, unbinds and shows the returned text as a toast. connState guards the unbind so
 * the callback and Close unbind at most once per job.
 */
package cn.com.ixvodor.extapi.declare;

import Jack.WewinPrinterHelper.IService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通过Wewin打印服务进行H50打印
 */

public class PrinterH50 {
    /**
     * Result string
     */
    private String result;
    /**
     * 0 after a bind request, 1 once the service has been unbound.
     */
    private int connState = 0;
    /**
     * Interface provided by services
     */
    private IService iService;
    private ServiceConnection conn;
    private Context context;

    /**
     * Builds a job map whose image key holds a one-element list: one entry at left 5 and top 10,
     * unrotated, with the bitmap as PNG bytes.
     */
    public static HashMap<String, Object> GetPrintHashMap(Bitmap bitmap) {
        HashMap<String, Object> printHashtable = new HashMap<>();
        ArrayList<HashMap<String, Object>> imageGridList = new ArrayList<>();
        HashMap<String, Object> imageHashMap = new HashMap<>();

        imageHashMap.put("left", 5);
        imageHashMap.put("top", 10);
        imageHashMap.put("rotate", 0);
        imageHashMap.put("img", Bitmap2Bytes(bitmap));//Get bitmap corresponding binary byte array data
        imageGridList.add(imageHashMap);
        printHashtable.put("image", imageGridList);

        return printHashtable;
    }

    private static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality argument of 100.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * print
     *
     * @return 3
     */
    public int PrintContent_H50(ArrayList<HashMap<String, Object>> printHashtable,
                                final int printCount,
                                Context context,
                                int modelWidth,
                                int modelHeight,
                                int ddfGap) {
        this.context = context;
        final Intent localIntent = new Intent("android.intent.action.SEND_MULTIPLE");
        localIntent.setAction("com.ixvodor.server.Printer");//绑定打印服务
        localIntent.putExtra("modelWidth", modelWidth);
        localIntent.putExtra("modelHeight", modelHeight);
        localIntent.putExtra("printCount", printCount);
        localIntent.putExtra("ddfGap", ddfGap);
        localIntent.putExtra("printHashtable", printHashtable);
        // Android 5+ binds only explicit intents, so the service app answering the action is named.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(localIntent, 0);
        if (!services.isEmpty()) {
            localIntent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
        }
        // Reset for each job so that this job's connection can be unbound even after an earlier
        // job set the flag to 1.
        connState = 0;
        this.conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                iService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    iService = IService.Stub.asInterface(service);
                    if (iService != null) {
                        // result becomes the service's returned text, or an error message when the
                        // binder is null or the remote call fails.
                        result = iService.callMethodInService();
                    } else {
                        result = "访问打印接口为空";
                    }
                } catch (RemoteException e) {
                    result = e.getMessage();
                } finally {
                    // Unbinding in finally runs after every call attempt, so each job holds the
                    // service for a single call only.
                    unBindServiceConnect();
                }
                //Result presentation
                Toast.makeText(context, result,  Toast.LENGTH_LONG).show();

            }

        };
        // Binding is asynchronous, so 3 is returned before the service has run the job; the actual
        // outcome appears only in the toast.
        context.bindService(localIntent, this.conn, Context.BIND_AUTO_CREATE);

        return 3;
    }

    private void unBindServiceConnect() {
        // Unbinds only when a context and a connection exist and this job has not unbound yet,
        // then marks the job as unbound.
        if (context != null && (this.conn != null && connState != 1)) {
            context.unbindService(conn);
            conn = null;
            connState = 1;
        }
    }

    /**
     * Close and clean up all resources
     */
    public void Close() {
        unBindServiceConnect();
    }
}
