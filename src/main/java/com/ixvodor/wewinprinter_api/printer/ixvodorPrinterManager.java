/*
 * Maps a printer name to a single model by case-insensitive substring tests, then builds the
 * matching print runnable or dot-array generator. getPrinterModel is the only place the decision
 * is made. createOperateRunnable and createDotArray both switch on its result, so for the same
 * name they always pick the same model. Names that match nothing, and null, fall back to the P20
 * classes.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

import java.util.Locale;

/**
 * 机型管理：由打印机（蓝牙）名称选出该机型的打印线程和点阵生成类。
 * 名称中含机型代号即可（不分大小写），未识别的名称按P20处理。
 */
public class ixvodorPrinterManager {

    /**
     * PT is chosen for names containing tp60. It pairs with OperatePTPrinterRunnable and
     * CreateTP60DotArray.
     */
    private enum PrinterModel { C18, CP50, CS18, D50, H51, M1, P20, P31, P51, PT, S1, WD }

    /**
     * Double-checked locking: volatile makes the fully built instance visible to threads that skip
     * the synchronized block.
     */
    private static volatile ixvodorPrinterManager instance;

    public static ixvodorPrinterManager getInstance() {
        if (instance == null) {
            synchronized (ixvodorPrinterManager.class) {
                if (instance == null) {
                    instance = new ixvodorPrinterManager();
                }
            }
        }
        return instance;
    }

    /**
     * H50系列（二维码机）
     *
     * @param printerName 小写的打印机名称
     */
    public static boolean IsH50SeriesPrinter(String printerName) {
        if (printerName == null) {
            return false;
        }
        // The name is lowercased here, so mixed-case input also matches; for example "HS50-01"
        // returns true.
        String name = printerName.toLowerCase(Locale.US);
        return name.contains("h50") || name.contains("hs50") || name.contains("h51");
    }

    /**
     * 四舍五入取整
     */
    public int MathFloat(float value) {
        // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    private static PrinterModel getPrinterModel(String printerName) {
        // A null name becomes an empty string, fails every test below and ends at the P20 default.
        String name = printerName == null ? "" : printerName.toLowerCase(Locale.US);
        // 长的代号先比较（cp50含p50，tp60含p60）
        if (name.contains("cp50")) return PrinterModel.CP50;
        if (name.contains("cs18")) return PrinterModel.CS18;
        if (name.contains("c18")) return PrinterModel.C18;
        if (name.contains("tp60")) return PrinterModel.PT;
        // This test runs before d50 and p50/p51, so a name containing h51 maps to H51 even if it
        // also holds one of those codes.
        if (IsH50SeriesPrinter(name)) return PrinterModel.H51;
        if (name.contains("d50")) return PrinterModel.D50;
        if (name.contains("p20")) return PrinterModel.P20;
        if (name.contains("p30") || name.contains("p31")) return PrinterModel.P31;
        if (name.contains("p50") || name.contains("p51")) return PrinterModel.P51;
        if (name.contains("ds51") || name.contains("ds60") || name.contains("wd")) return PrinterModel.WD;
        if (name.contains("m1")) return PrinterModel.M1;
        if (name.contains("s1")) return PrinterModel.S1;
        return PrinterModel.P20;
    }

    /**
     * 该打印机的打印线程
     */
    public Runnable createOperateRunnable(ixvodorPrinterOperateHelper operateHelper, String printerName) {
        // The name is matched afresh on every call. P20 and any unmatched name both reach the
        // default branch.
        switch (getPrinterModel(printerName)) {
            case C18:  return new OperateC18PrinterRunnable(operateHelper);
            case CP50: return new OperateCP50PrinterRunnable(operateHelper);
            case CS18: return new OperateCS18PrinterRunnable(operateHelper);
            case D50:  return new OperateD50PrinterRunnable(operateHelper);
            case H51:  return new OperateH51PrinterRunnable(operateHelper);
            case M1:   return new OperateM1PrinterRunnable(operateHelper);
            case P31:  return new OperateP31PrinterRunnable(operateHelper);
            case P51:  return new OperateP51PrinterRunnable(operateHelper);
            case PT:   return new OperatePTPrinterRunnable(operateHelper);
            case S1:   return new OperateS1PrinterRunnable(operateHelper);
            case WD:   return new OperateWDPrinterRunnable(operateHelper);
            default:   return new OperateP20PrinterRunnable(operateHelper);
        }
    }

    /**
     * 该打印机的点阵生成类
     */
    public ixvodorPrinterCreateDotArray createDotArray(String printerName) {
        // Each call returns a new generator, built from the subclass's static scales at that
        // moment.
        switch (getPrinterModel(printerName)) {
            case C18:  return new CreateC18DotArray();
            case CP50: return new CreateCP50DotArray();
            case CS18: return new CreateCS18DotArray();
            case D50:  return new CreateD50DotArray();
            case H51:  return new CreateH51DotArray();
            case M1:   return new CreateM1DotArray();
            case P31:  return new CreateP31DotArray();
            case P51:  return new CreateP51DotArray();
            case PT:   return new CreateTP60DotArray();
            case S1:   return new CreateS1DotArray();
            case WD:   return new CreateWDDotArray();
            default:   return new CreateP20DotArray();
        }
    }
}
