package com.ixvodor.wewinprinter_api.printer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The factory picks the print runnable and the dot array from the printer's Bluetooth name.
 */
public class ixvodorPrinterManagerTest {

    @Test
    public void runnableAndDotArrayFollowTheModelInTheName() {
        String[][] cases = {
                // name, runnable, dot array, dots per mm
                {"P20-0001", "OperateP20PrinterRunnable", "CreateP20DotArray", "7.99"},
                {"p20-rfid-01", "OperateP20PrinterRunnable", "CreateP20DotArray", "7.99"},
                {"CP50-01", "OperateCP50PrinterRunnable", "CreateCP50DotArray", "7.99"},
                {"CS18-01", "OperateCS18PrinterRunnable", "CreateCS18DotArray", "7.99"},
                {"C18-01", "OperateC18PrinterRunnable", "CreateC18DotArray", "7.99"},
                {"TP60-01", "OperatePTPrinterRunnable", "CreateTP60DotArray", "23.62"},
                {"H50-01", "OperateH51PrinterRunnable", "CreateH51DotArray", "7.99"},
                {"D50-01", "OperateD50PrinterRunnable", "CreateD50DotArray", "7.99"},
                {"P31-01", "OperateP31PrinterRunnable", "CreateP31DotArray", "11.81"},
                {"P51-01", "OperateP51PrinterRunnable", "CreateP51DotArray", "23.62"},
                {"DS51-01", "OperateWDPrinterRunnable", "CreateWDDotArray", "7.99"},
                {"M1-01", "OperateM1PrinterRunnable", "CreateM1DotArray", "7.99"},
                {"S1-01", "OperateS1PrinterRunnable", "CreateS1DotArray", "7.99"},
                {"LabelPrinter", "OperateP20PrinterRunnable", "CreateP20DotArray", "7.99"},
                {null, "OperateP20PrinterRunnable", "CreateP20DotArray", "7.99"},
        };
        ixvodorPrinterManager manager = ixvodorPrinterManager.getInstance();
        for (String[] c : cases) {
            ixvodorPrinterCreateDotArray dotArray = manager.createDotArray(c[0]);
            assertEquals(c[1] + " " + c[2] + " " + c[3],
                    manager.createOperateRunnable(null, c[0]).getClass().getSimpleName() + " "
                            + dotArray.getClass().getSimpleName() + " " + dotArray.getVerticalScale());
        }
    }
}
