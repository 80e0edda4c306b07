/*
 * Exposes the printer helper's operations through one lazily created shared object, together with
 * the callback interfaces and enums that those operations take and report. getInstance builds the
 * object once under a class lock and rebinds the caller's context on every call, so code anywhere
 * in the process reaches the same helper state. Each instance method overrides a helper method and
 * calls straight through with the same arguments and result, except getOperatePrinterType, which
 * reads the inherited field. The nested enums and interfaces hold no logic beyond the int values
 * two enums store.
 */
package com.ixvodor.wewinprinter_api;

import android.content.Context;

import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide entry point: double-checked singleton that only passes each call on to
 * ixvodorPrinterOperateHelper.
 */
public class ixvodorPrinterOperateAPI extends ixvodorPrinterOperateHelper {
    /**
     * Declared volatile so a thread that sees a non-null reference outside the lock also sees the
     * fully constructed object; without it the double-checked test in getInstance could hand out a
     * partly initialised instance.
     */
    private volatile static ixvodorPrinterOperateAPI instance = null;

    /**
     * The outer null test skips locking once the object exists; the inner one stops two threads
     * that both passed the outer test from each building an instance. Whichever branch runs, the
     * caller's context then replaces the stored one, so calls with context A and then context B
     * return the same object, now holding B.
     */
    public static ixvodorPrinterOperateAPI getInstance(Context context) {
        if (instance == null) {
            synchronized (ixvodorPrinterOperateAPI.class) {
                if (instance == null) {
                    instance = new ixvodorPrinterOperateAPI(context);
                }
            }
        }
        // Runs outside the lock and on every call, including the one that just constructed the
        // object, so when callers pass different contexts the most recent call decides which one
        // the helper keeps.
        instance.setContext(context);
        return instance;
    }

    /**
     * Public, so new ixvodorPrinterOperateAPI(context) yields a separate object with its own
     * helper state, apart from the one getInstance shares.
     */
    public ixvodorPrinterOperateAPI(Context context) {
        super(context);
    }

    /**
     * Returns the inherited operatePrinterType field directly rather than through a helper getter.
     */
    public ixvodorPrinterOperatePrinterType getOperatePrinterType() {
        return operatePrinterType;
    }

    /**
     * Three doOpenConnection overloads follow, differing only in the trailing int and boolean they
     * forward; each reaches the helper with its arguments untouched.
     */
    @Override
    public void doOpenConnection(ixvodorPrinterOperatePrinterType printertype, Object virtualPrinter, int tspl_esc_cpcl_escHex_Type) {
        super.doOpenConnection(printertype, virtualPrinter, tspl_esc_cpcl_escHex_Type);
    }

    @Override
    public void doOpenConnection(ixvodorPrinterOperatePrinterType printertype, Object virtualPrinter, int tspl_esc_cpcl_escHex_Type, boolean show) {
        super.doOpenConnection(printertype, virtualPrinter, tspl_esc_cpcl_escHex_Type, show);
    }

    @Override
    public void doOpenConnection(ixvodorPrinterOperatePrinterType printertype, Object virtualPrinter) {
        super.doOpenConnection(printertype, virtualPrinter);
    }

    @Override
    public void doCloseConnection() {
        super.doCloseConnection();
    }

    @Override
    public void doStopConnection() {
        super.doStopConnection();
    }

    /**
     * The Bluetooth and Wi-Fi on/off calls and doStopSearch take no arguments; any state they
     * change lives in the helper.
     */
    @Override
    public void doOpenBluetooth() {
        super.doOpenBluetooth();
    }

    @Override
    public void doCloseBluetooth() {
        super.doCloseBluetooth();
    }

    @Override
    public void doOpenWifi() {
        super.doOpenWifi();
    }

    @Override
    public void doCloseWifi() {
        super.doCloseWifi();
    }

    @Override
    public void doStopSearch() {
        super.doStopSearch();
    }

    /**
     * The three search methods take their own context instead of the one set by getInstance, and
     * hand on the listener type of the matching helper class.
     */
    @Override
    public void doSearchBluetooth(Context context, BluetoothSearchHelper.SearchBluetoothListener iSearchListener) {
        super.doSearchBluetooth(context, iSearchListener);
    }

    @Override
    public void doSearchBluetoothBLE(Context context, BluetoothBLESearchHelper.SearchBluetoothBLEListener iSearchListener) {
        super.doSearchBluetoothBLE(context, iSearchListener);
    }

    @Override
    public void doSearchWifi(Context context, WifiSearchHelper.SearchWifiListener iSearchListener) {
        super.doSearchWifi(context, iSearchListener);
    }

    /**
     * Like the search methods, doOperatePrinter receives a context per call rather than using the
     * stored one.
     */
    @Override
    public void doOperatePrinter(Context context) {
        super.doOperatePrinter(context);
    }

    /**
     * The runnables pass through unchanged; this class keeps no reference to them.
     */
    @Override
    public void setDismissRunnable(Runnable runnable) {
        super.setDismissRunnable(runnable);
    }

    @Override
    public void setCancalRunnable(Runnable runnable) {
        super.setCancalRunnable(runnable);
    }

    @Override
    public void doStopOperatePrinter() {
        super.doStopOperatePrinter();
    }

    @Override
    public void doPauseOperatePrinter() {
        super.doPauseOperatePrinter();
    }

    @Override
    public void doRestoreOperatePrinter() {
        super.doRestoreOperatePrinter();
    }

    /**
     * Returns the byte array the helper builds for the given operation and int argument,
     * unchanged.
     */
    @Override
    public byte[] doOperatePrinterCommand(OperatePrinterType operatePrinterType, int charge_type) {
        return super.doOperatePrinterCommand(operatePrinterType, charge_type);
    }

    @Override
    public PrinterDPI getPrinterHorizontalDPI() {
        return super.getPrinterHorizontalDPI();
    }

    @Override
    public PrinterDPI getPrinterVerticalDPI() {
        return super.getPrinterVerticalDPI();
    }

    /**
     * Progress, success and failure come back through IPrinterUpdateFirmwareInterface, declared
     * below, rather than as a return value.
     */
    @Override
    public void doUpdatePrinterFirmware(String filaNameSzie, byte[] fileCheckData, IPrinterUpdateFirmwareInterface progressListener) {
        super.doUpdatePrinterFirmware(filaNameSzie, fileCheckData, progressListener);
    }

    /**
     * Takes a DateType from below and reports the outcome through IPrinterSetDateInterface instead
     * of returning it.
     */
    @Override
    public void doOperatePrinterSetDate(Date date, DateType dateType, IPrinterSetDateInterface onPrinterSetDateEvent) {
        super.doOperatePrinterSetDate(date, dateType, onPrinterSetDateEvent);
    }

    @Override
    public void setSaveDebugImage(boolean saveDebugImage) {
        super.setSaveDebugImage(saveDebugImage);
    }

    @Override
    public void setOutputDebugMessage(boolean outputDebugMessage) {
        super.setOutputDebugMessage(outputDebugMessage);
    }

    @Override
    public void setLabelName(String labelName) {
        super.setLabelName(labelName);
    }

    @Override
    public void setPrintCounts(int printCounts) {
        super.setPrintCounts(printCounts);
    }

    @Override
    public void setPrintDirect(int printDirect) {
        super.setPrintDirect(printDirect);
    }

    @Override

    public void setDdfGap(int offsetHeight) {
        super.setDdfGap(offsetHeight);
    }

    @Override
    public void setDarkness(int darkness) {
        super.setDarkness(darkness);
    }

    @Override
    public void setLabelCutType(int cutType) {
        super.setLabelCutType(cutType);
    }

    @Override
    public void setLabelSaveType(SaveLabelType saveLabelType) {
        super.setLabelSaveType(saveLabelType);
    }

    @Override
    public void setPrintListCount(int printCount) {
        super.setPrintListCount(printCount);
    }

    @Override
    public void setCardThickMode(int thick) {
        super.setCardThickMode(thick);
    }

    @Override
    public void setHiddenPrintButton(boolean hidden) {
        super.setHiddenPrintButton(hidden);
    }

    @Override
    public void setPopupToastMessage(boolean popup) {
        super.setPopupToastMessage(popup);
    }

    @Override
    public void setLabelClearanceType(LableClearanceType lableClearanceType) {
        super.setLabelClearanceType(lableClearanceType);
    }

    /**
     * The getters and is-queries from here on return the helper's value unchanged; this class
     * caches none of them.
     */
    @Override
    public String getPrinterName() {
        return super.getPrinterName();
    }

    @Override
    public boolean isScanning() {
        return super.isScanning();
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return super.isConnecting();
    }

    @Override
    public boolean isSerialWorking() {
        return super.isSerialWorking();
    }

    @Override
    public boolean isPrinting() {
        return super.isPrinting();
    }

    @Override
    public int getCurrPrintNum() {
        return super.getCurrPrintNum();
    }

    @Override
    public boolean isRFIDPrinter() {
        return super.isRFIDPrinter();
    }

    @Override
    public boolean isUpdatingFirmware() {
        return super.isUpdatingFirmware();
    }

    /**
     * Two forms of the same check, both taking the list of OperateCheckStatus keys to query: this
     * one returns the map, the next takes an IPrinterCheckStatusInterface whose method receives a
     * map of the same type.
     */
    @Override
    public HashMap<OperateCheckStatus, Object> doOperateCheckPrinter(List<OperateCheckStatus> operateCheckStatus) {
        return super.doOperateCheckPrinter(operateCheckStatus);
    }

    @Override
    public void doOperateCheckPrinter(List<OperateCheckStatus> operateCheckStatus, IPrinterCheckStatusInterface onPrinterCheckStatusEvent) {
        super.doOperateCheckPrinter(operateCheckStatus, onPrinterCheckStatusEvent);
    }

    @Override
    public List<String> doOperateCheckPrinterFirmware() {
        return super.doOperateCheckPrinterFirmware();
    }

    @Override
    public LanguageType getShowLanguageType() {
        return super.getShowLanguageType();
    }

    @Override
    public void setShowLanguageType(LanguageType showLanguageType) {
        super.setShowLanguageType(showLanguageType);
    }

    /**
     * The five listener setters each forward one callback interface from below;
     * setIPrinterCheckStatusInterface takes the auto-check variant, not
     * IPrinterCheckStatusInterface.
     */
    @Override
    public void setIPrinterSetLabelParamInterface(IPrinterSetLabelParamInterface iLabelParamInterface) {
        super.setIPrinterSetLabelParamInterface(iLabelParamInterface);
    }

    @Override
    public void setIPrinterOperationInterface(IPrinterOperationInterface iPrinterOperationInterface) {
        super.setIPrinterOperationInterface(iPrinterOperationInterface);
    }

    @Override
    public void setIPrinterAutoPauseInterface(IPrinterAutoPauseInterface iPrinterAutoPauseInterface) {
        super.setIPrinterAutoPauseInterface(iPrinterAutoPauseInterface);
    }

    @Override
    public void setIPrinterConnectionInterface(IPrinterConnectionInterface iPrinterConnectionInterface) {
        super.setIPrinterConnectionInterface(iPrinterConnectionInterface);
    }

    @Override
    public void setIPrinterCheckStatusInterface(IPrinterAutoCheckStatusInterface iPrinterCheckStatusInterface) {
        super.setIPrinterCheckStatusInterface(iPrinterCheckStatusInterface);
    }

    /**
     * Passed to doOperatePrinterSetDate alongside the Date.
     */
    public enum DateType {
        Hours_24,
        Hours_12
    }

    /**
     * Same map shape as IPrinterCheckStatusInterface but a separate type, and the one
     * setIPrinterCheckStatusInterface accepts.
     */
    public interface IPrinterAutoCheckStatusInterface {
        void OnPrinterAutoCheckStatusEvent(HashMap<OperateCheckStatus, Object> checkStatus);
    }

    /**
     * Pause events carry an int index, an int code and a message; the restore event carries
     * nothing.
     */
    public interface IPrinterAutoPauseInterface {
        void OnPrinterPausedEvent(int index, int code, String message);

        void OnPrinterRestoredEvent();
    }

    public interface IPrinterCheckStatusInterface {
        void OnPrinterCheckStatusEvent(HashMap<OperateCheckStatus, Object> checkStatus);
    }

    /**
     * Connection callbacks: a connected flag with the printer object, a disconnect with a
     * PrinterDisconnectReason, and the raw DPI bytes.
     */
    public interface IPrinterConnectionInterface {
        void OnPrinterConnectionChangeListener(boolean connected, Object printer);

        void OnPrinterDisconnectChangeListener(PrinterDisconnectReason reason);

        void OnPrinterGetDPIListener(byte[] dpiData);
    }

    /**
     * Failure reports index, code and message, success reports only the index, and
     * OnPrinterOperateOverEvent takes no arguments.
     */
    public interface IPrinterOperationInterface {
        void OnPrinterOperateFailedEvent(int index, int code, String message);

        void OnPrinterOperateOverEvent();

        void OnPrinterOperateSuccessEvent(int index);
    }

    public interface IPrinterSetDateInterface {
        void OnPrinterSetDateFailedEvent();

        void OnPrinterSetDateSuccessEvent(int result);
    }

    /**
     * The only callback here that hands the client an ixvodorPrinterLabelParamHelper, paired with
     * an int index.
     */
    public interface IPrinterSetLabelParamInterface {
        void SetLabelParamThread(ixvodorPrinterLabelParamHelper labelParamHelper, int index);
    }

    /**
     * Failure reports an UpdateFirmwareStatus; progress arrives as two longs, progress and total,
     * so 512 of 2048 is one quarter done.
     */
    public interface IPrinterUpdateFirmwareInterface {
        void OnPrinterUpdateFirmwareFailedEvent(UpdateFirmwareStatus status);

        void OnPrinterUpdateFirmwareProgressEvent(long progress, long total);

        void OnPrinterUpdateFirmwareSuccessEvent();
    }

    /**
     * Argument type of setLabelClearanceType.
     */
    public enum LableClearanceType {
        translucent,
        blackmark,
        ddf,
        none
    }

    /**
     * Each constant stores an explicit int returned by getValue; these equal the ordinals 0 to 4,
     * but reordering the constants would change ordinal() and not getValue().
     */
    public enum LanguageType {
        Default(0),
        Chinese_Simplified(1),
        Chinese_Traditional(2),
        English(3),
        Japanese(4);

        private final int value;

        LanguageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Keys for both doOperateCheckPrinter forms and the status callbacks; values in those maps are
     * typed Object, so a reader must know for each key what to cast to.
     */
    public enum OperateCheckStatus {
        printerStatus,
        electricityPercent,
        printerBlackness,
        labelThickness,
        printerShearMode,
        isCharging,
        labelRemainingCount,
        labelTotalCount,
        labelRemainingLength,
        labelTotalLength,
        labelHeight,
        labelTypeNumber,
        ribbonNumber,
        printSpeed,
        hasCutter,
        hasBluetooth,
        hasWifi,
        hasRfid,
        hasM2M,
        printerHorizontalDpi,
        printerVerticalDpi
    }

    /**
     * First argument of doOperatePrinterCommand.
     */
    public enum OperatePrinterType {
        operateIntoPaper,
        operateBackPaper,
        operateDarkness,
        operateShakeHand,
        operateCheck,
        operatePrinterName,
        operatePrinterCharge,
        operateCheckCuttingPaperType,
        operateTearPaper,
        operateManualCuttingPaper,
        operateAutoCuttingPaper,
        operateSendModelId,
        operatePrinterFirmware
    }

    /**
     * Return type of the horizontal and vertical DPI getters.
     */
    public enum PrinterDPI {
        DPI_203_FontArea,
        DPI_300_FontArea,
        DPI_300,
        DPI_600,
        DPI_203,
        DPI_178,
        DPI_288
    }

    /**
     * Passed to OnPrinterDisconnectChangeListener.
     */
    public enum PrinterDisconnectReason {
        power_off,
        occupied,
        others
    }

    public enum RFIDStorageByteType {
        single_byte,
        double_byte
    }

    public enum RFIDStorageLocation {
        reserved,
        epc,
        tid,
        user
    }

    /**
     * Stores explicit ints 0 to 2, matching declaration order, returned by getValue; argument type
     * of setLabelSaveType.
     */
    public enum SaveLabelType {
        none(0),
        answer_label(1),
        today_label(2);

        private final int value;

        SaveLabelType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Passed to OnPrinterUpdateFirmwareFailedEvent.
     */
    public enum UpdateFirmwareStatus {
        Failed,
        SwitchModeFailed,
        DisConnected,
        ReConnectFailed,
        NoResponse,
        FileNameError,
        FileError,
        PrinterError
    }

    /**
     * Selects the connection kind for doOpenConnection and is the type getOperatePrinterType
     * returns; none is the first constant.
     */
    public enum ixvodorPrinterOperatePrinterType {
        none,
        bluetooth,
        bluetooth_ble,
        wifi,
        serialport
    }
}
