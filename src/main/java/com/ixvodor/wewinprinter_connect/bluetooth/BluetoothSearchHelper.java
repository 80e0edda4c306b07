/*
 * Runs one classic Bluetooth discovery at a time on the main thread. startSearch posts
 * doStartSearch, which turns the adapter on if needed, polls until it is enabled, registers a
 * receiver and starts discovery. Found devices are deduplicated by address, and after each new one
 * the listener gets a copy of the growing list. Discovery finishing, the 30 s timeout, stopSearch
 * or any failure all end in finish(), followed by one over or failed callback; a new startSearch
 * that replaces a running search gives the old listener no callback.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 经典蓝牙搜索：每发现一个新设备回调一次（累计列表），搜索结束回调一次；所有回调在主线程。
 */
public class BluetoothSearchHelper {
    /**
     * The timeout is posted as soon as searching starts, so these 30 s also cover the wait for the
     * adapter to turn on.
     */
    private static final int SEARCH_TIMEOUT = 30 * 1000;    // 搜索时限
    /**
     * The adapter is polled every ENABLE_POLL ms until it reports enabled or this wait is
     * exceeded.
     */
    private static final int ENABLE_WAIT = 6 * 1000;        // 等待蓝牙开启
    private static final int ENABLE_POLL = 200;

    public enum BluetoothErrorType {
        NO_CONTEXT,
        BLUETOOTH_ENABLE_ERROR,
        BLUETOOTH_ADAPTER_ERROR,
        SEARCH_BLUETOOTH_CANCEL,
        SEARCH_BLUETOOTH_TIMEOUT
    }

    public interface SearchBluetoothListener {
        void onSearchBluetoothFailed(BluetoothErrorType errorType);

        void onSearchBluetoothSuccess(List<BluetoothDevice> scanResult);

        void onSearchBluetoothOver(List<BluetoothDevice> scanResult);
    }

    /**
     * Every state change runs through this main-thread handler or the receiver, so the fields
     * below are touched from one thread and carry no locks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The list is cleared at each start but not by finish(), so the final callbacks can still copy
     * it.
     */
    private final List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    private Context context;
    private SearchBluetoothListener listener;
    private BluetoothAdapter adapter;
    /**
     * While true, a timeout is pending and the receiver may be registered; finish() is the only
     * place it is reset.
     */
    private boolean searching = false;
    private boolean receiverRegistered = false;

    /**
     * Ignores broadcasts once the search has ended, since discovery events can still arrive after
     * finish().
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!searching) {
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                // Devices are compared by address with a linear scan; a repeat is dropped without
                // any callback.
                for (BluetoothDevice item : deviceList) {
                    if (item.getAddress().equals(device.getAddress())) {
                        return;
                    }
                }
                deviceList.add(device);
                if (listener != null) {
                    // The listener gets a copy, so it can keep the list while later finds keep
                    // growing the original.
                    listener.onSearchBluetoothSuccess(new ArrayList<BluetoothDevice>(deviceList));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // The listener is captured first because finish() nulls it. The callback then
                // fires after cleanup, so the listener may start a new search from inside it.
                SearchBluetoothListener l = listener;
                finish();
                if (l != null) {
                    l.onSearchBluetoothOver(new ArrayList<BluetoothDevice>(deviceList));
                }
            }
        }
    };

    /**
     * Checks searching because the search may have ended just before this runs; removeCallbacks in
     * finish() normally cancels it first.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (searching) {
                fail(BluetoothErrorType.SEARCH_BLUETOOTH_TIMEOUT);
            }
        }
    };

    public boolean isSearching() {
        return searching;
    }

    /**
     * 开始搜索（可在任意线程调用）
     */
    public void startSearch(final Context context, final SearchBluetoothListener listener) {
        // Always posted, even from the main thread, so the search starts on a later message and
        // never inside the caller's stack.
        handler.post(new Runnable() {
            @Override
            public void run() {
                doStartSearch(context, listener);
            }
        });
    }

    /**
     * 停止搜索，回调SEARCH_BLUETOOTH_CANCEL
     */
    public void stopSearch() {
        // Reports SEARCH_BLUETOOTH_CANCEL only if a search is actually running; otherwise it does
        // nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searching) {
                    fail(BluetoothErrorType.SEARCH_BLUETOOTH_CANCEL);
                }
            }
        });
    }

    private void doStartSearch(Context ctx, SearchBluetoothListener l) {
        // Restarting tears down the previous search without notifying its listener.
        if (searching) {
            finish();
        }
        this.listener = l;
        // Cleared before the checks below, so even a failed start leaves an empty list.
        deviceList.clear();
        if (ctx == null) {
            if (l != null) {
                l.onSearchBluetoothFailed(BluetoothErrorType.NO_CONTEXT);
            }
            return;
        }
        // The receiver is registered and unregistered on this stored context, so it must not
        // change while one is registered; finish() always runs before it is reassigned.
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Fails before searching is set, so no timeout or receiver is left behind.
            listener = null;
            if (l != null) {
                l.onSearchBluetoothFailed(BluetoothErrorType.BLUETOOTH_ADAPTER_ERROR);
            }
            return;
        }
        searching = true;
        handler.postDelayed(timeoutRunnable, SEARCH_TIMEOUT);
        try {
            if (adapter.isEnabled()) {
                startDiscovery();
            } else if (!adapter.enable()) {
                fail(BluetoothErrorType.BLUETOOTH_ENABLE_ERROR);
            } else {
                waitEnabled(System.currentTimeMillis());
            }
        } catch (Exception e) {
            System.out.println("搜索蓝牙异常，原因：" + e.getMessage());
            fail(BluetoothErrorType.BLUETOOTH_ADAPTER_ERROR);
        }
    }

    /**
     * Re-posts itself every 200 ms against the fixed startTime. A check first sees more than 6000
     * ms at about 6.2 s and then fails.
     */
    private void waitEnabled(final long startTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops polling if the search was cancelled or timed out meanwhile.
                if (!searching) {
                    return;
                }
                if (adapter.isEnabled()) {
                    startDiscovery();
                } else if (System.currentTimeMillis() - startTime > ENABLE_WAIT) {
                    fail(BluetoothErrorType.BLUETOOTH_ENABLE_ERROR);
                } else {
                    waitEnabled(startTime);
                }
            }
        }, ENABLE_POLL);
    }

    private void startDiscovery() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before discovery starts so early broadcasts are not missed,
        // and the flag lets finish() unregister it.
        context.registerReceiver(receiver, filter);
        receiverRegistered = true;
        try {
            // Any discovery already running is cancelled first so that this search starts fresh.
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            if (!adapter.startDiscovery()) {
                fail(BluetoothErrorType.BLUETOOTH_ADAPTER_ERROR);
            }
        } catch (Exception e) {
            System.out.println("开始搜索蓝牙异常，原因：" + e.getMessage());
            fail(BluetoothErrorType.BLUETOOTH_ADAPTER_ERROR);
        }
    }

    /**
     * The listener is captured before finish() clears it, and notified only after the teardown
     * completes.
     */
    private void fail(BluetoothErrorType errorType) {
        SearchBluetoothListener l = listener;
        finish();
        if (l != null) {
            l.onSearchBluetoothFailed(errorType);
        }
    }

    /**
     * Can be called repeatedly: the timeout is removed and the registration flag keeps the
     * receiver from being unregistered twice.
     */
    private void finish() {
        searching = false;
        listener = null;
        handler.removeCallbacks(timeoutRunnable);
        // The flag is cleared before unregistering, so a throwing unregister still counts as done.
        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                System.out.println("注销蓝牙搜索广播异常，原因：" + e.getMessage());
            }
        }
        // Discovery is cancelled even when no receiver was registered, for example after a failure
        // during enabling.
        try {
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (Exception e) {
            System.out.println("取消蓝牙搜索异常，原因：" + e.getMessage());
        }
    }
}
