/*
 * Shared enums for the printer API: device, connection and label types, settings and print result
 * codes, cut options, dot factors, orientations, text overflow formats, block kinds, alignments
 * and map keys. Most enums keep one fixed value that getValue returns. DeviceType, ConnectType,
 * LabelType and both alignment enums keep no value, so only the constant itself identifies them.
 * PrintResult.getValue also writes a message to standard output before it returns its code.
 */
package cn.com.ixvodor.extapi.universal;

public class WwCommon {


    /**** 通用枚举 */

    /**
     * 设备类型
     */
    public enum DeviceType {
        /**** 未知 */
        unknow,
        /**** W10打印机 */
        w10,

        /**** 标牌机P1200 */
        p1200,

        /**** 二维码机 */
        h50,

        /**** 热敏条码标签打印机 */
        p20,

        /**** 300dpi热敏条码标签打印机 */
        p30,

        /**** 300dpi热敏条码标签打印机 无刀基 */
        p31,

        /**** 600dpi热敏条码标签打印机 */
        p50,

        /**** 600dpi热敏条码标签打印机 贴标 */
        p51,

        /**** 标牌打印机 打印宽度50mm */
        p70,

        /**** 标牌打印机 打印宽度50mm 极简款 */
        p70s,

        /**** 二维码机 */
        hs50,

        /**** 标牌打印机 打印宽度50mm  */
        ds51,

        /**** 600dpi热敏条码标签打印机 微小标签 */
        tp60,

        /**** 标牌打印机 打印宽度50mm  */
        ds60,

        /**** 充电柜 */
        cp50,

        /**
         * Declared last, so its ordinal is 16, counting from unknow at 0.
         */
        d50
    }

    /**
     * 连接类型
     */
    public enum ConnectType {
        /**
         * These constants carry no value, and w10 here is a separate constant from DeviceType.w10,
         * so the two enums cannot be swapped for each other.
         */
        unknow, bluetooth, bluetooth_ble, serialport, wifi, w10, h50_old
    }

    /**
     * 标签类型
     */
    public enum LabelType {
        /**** 默认 热敏标签不分隔和网络热敏（此类型后续判断是热敏 */
        defualt,
        /**** 间隙纸标签 */
        spaceLabel,
        /**** DDF标签 */
        ddfLabel,
        /**** 黑标标签   P3 P5 P7 */
        blackMarkLabel
    }

    /**
     * 热敏打印参数设置结果
     */
    public enum SetResult {
        /**** 设置灯轻度成功 */
        darknessSetSuccess(0),
        /**** 设置灯轻度失败 */
        darknessSetfailed(1),

        /**** 设置切刀成功 */
        cutOptionSetSuccess(2),
        /**** 设置切刀失败 */
        cutOptionSetfailed(3);

        /**
         * Codes run from 0 to 3, with success even and failure odd for each setting; for example
         * cutOptionSetfailed is 3.
         */
        private final int value;

        SetResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 热敏打印结果
     */
    public enum PrintResult {
        /**
         * 未知异常
         */
        unknowError(-1),
        /**
         * 连接错误
         */
        connectError(-3),
        /**
         * 连接错误
         */
        connectDeviceError(-4),
        /**
         * 创建标签错误
         */
        createLabelError(-5),
        /**
         * 打印机内部错误
         */
        printError(-6),
        /**
         * 打印机被占用（或正在打印）
         */
        printingError(-7),
        /**
         * 预览错误
         */
        previewError(-8),
        /**
         * 标签类型错误
         */
        labelTypeError(-9),
        /**
         * 打印成功
         */
        printSuccess(0);

        private final int value;

        PrintResult(int value) {
            this.value = value;
        }

        /**
         * Each call prints the message for its code again, so two calls print it twice.
         * labelTypeError (-9) has no case, so it returns -9 without printing anything.
         */
        public int getValue() {
            switch (value) {
                case 0:
                    System.out.println("打印成功");
                    break;
                case -1:
                    System.out.println("未知异常");
                    break;
                case -3:
                    System.out.println("连接操作异常，若使蓝牙连接模式：请尝试打开蓝牙开关，且保证唯一配对示例打印机，若使Wifi模式，请在打开WIfi开关，且连接示例打印机");
                    break;
                case -4:
                    System.out.println("连接设备异常，若使蓝牙连接模式：请尝试打开蓝牙开关，且保证唯一配对示例打印机，若使Wifi模式，请在打开WIfi开关，且连接示例打印机");
                    break;
                case -5:
                    System.out.println("创建标签异常");
                    break;
                case -6:
                    System.out.println("打印异常");
                    break;
                case -7:
                    System.out.println("打印机被占用（或正在打印）");
                    break;
                case -8:
                    System.out.println("预览异常");
                    break;
            }
            // Every branch returns the stored code unchanged; the switch only chooses the message.
            return value;
        }
    }

    /***** 切刀命令 **/
    public enum CutOption {
        /**** 系统默认倒数几张启用切刀 */
        Default(-1),
        /**** 每张都切刀 */
        Option0(0),
        /**** 最后一张启用 */
        Option1(1),
        /**** 前2张启用 */
        Option2(2),
        /**** 前3张启用 */
        Option3(3),
        /**** 前4张启用 */
        Option4(4);


        /**
         * Default holds -1 and OptionN holds N, so each value equals the ordinal minus one; for
         * example Option3 has ordinal 4 and value 3.
         */
        private final int value;

        CutOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /***** dpi调整 **/
    public enum DPIDots {
        /**
         * getValue returns the float exactly as declared, and the names round it; for example
         * Dots8 holds 7.99 and Dots11 holds 11.33.
         */
        Dots7(7.08F),
        Dots8(7.99F),
        Dots11(11.33F),
        Dots12(11.81F),
        Dots24(23.62F);


        private final float value;

        DPIDots(float value) {
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }

    /**
     * 打印方向
     */
    public enum Oritention {
        /**
         * Each value is the angle in degrees and equals 90 times the ordinal; for example
         * Oritention270 is ordinal 3, and 3 × 90 = 270.
         */
        Oritention0(0),
        Oritention90(90),
        Oritention180(180),
        Oritention270(270);

        private final int value;

        Oritention(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 字体超出宽度时格式设置
     */
    public enum WwTextFormat {
        /**
         * Normal is 0 and Shrink is 1, the same as their ordinals.
         */
        wwTextFormatNormal(0),
        wwTextFormatShrink(1);


        private final int value;

        WwTextFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 块类型
     */
    public enum BlockType {
        /**
         * The values 0 to 5 follow the order of declaration, so getValue and ordinal agree for
         * every block type.
         */
        Text(0),
        Barcode(1),
        Qrcode(2),
        Graphic(3),
        Line(4),
        Rect(5);

        private final int value;

        BlockType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * 文字水平对齐方式
     */
    public enum HorizontalAlignment {
        Left,
        Right,
        Center
    }

    /**
     * 文字垂直对齐方式
     */
    public enum VerticalAlignment {
        Top,
        Center,
        Bottom
    }

    /**
     * 映射键
     */
    public enum MapKey {
        /**
         * The stored strings differ from the constant names; for example DissablePrintReason
         * stores "dissableReason", so name() and getValue give different text.
         */
        LabelTitle("labelTitle"),
        DissablePrint("dissablePrint"),
        DissablePrintReason("dissableReason");

        private final String value;

        MapKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
