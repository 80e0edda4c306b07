/*
 * Holds no per-instance state: the reply type and error code depend only on the reply bytes, and
 * checkSum is static so frame builders can share it. Framing is checked first, then the checksum,
 * then the status byte. The error byte is turned into reError only for the error status.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

/**
 * 打印机应答解析（所有打印线程的基类）。
 * <p>
 * 应答帧与请求帧同样格式，共7字节：
 * <pre>
 * [0]=0x66  [1..2]=总长度7（低字节在前）  [3]=所应答的指令（0x10/0x1A/0x1B）
 * [4]=状态  [5]=错误码（状态为error时有效）  [6]=校验（[1..5]之和的低字节）
 * </pre>
 * 状态：00 成功，01 重发，02 等待，03 暂停，04 故障，05 退出，06 重打。
 * 无应答/长度不足/帧头不对/未知状态 → resnull；校验不对 → resend。
 * 错误码不为0时，reError = ERROR_CODE_BASE + 错误码，避免与回调保留码（-1,0,2,14,23,34,36,40,41,777,999）冲突。
 */
public class ixvodorPrinterParsingProtocol {

    public static final byte HEAD = 0x66;
    public static final int RESPONSE_LENGTH = 7;
    public static final int STATUS_SUCCESS = 0x00;
    public static final int STATUS_RESEND = 0x01;
    public static final int STATUS_WAIT = 0x02;
    public static final int STATUS_PAUSE = 0x03;
    public static final int STATUS_ERROR = 0x04;
    public static final int STATUS_EXIT = 0x05;
    public static final int STATUS_REPRINT = 0x06;
    public static final int ERROR_CODE_BASE = 1000;

    /**
     * Each value matches one status byte, except resnull, which marks an unusable reply.
     */
    public enum ResponseType { resend, resnull, success, pause, error, wait, exit, reprint }

    public static class ResponseResult {
        /**
         * A fresh result already reads as resnull with reError 0, so each early return below needs
         * no extra setting.
         */
        public ResponseType responseType = ResponseType.resnull;
        public int reError = 0;
    }

    /**
     * The helper argument is accepted but not stored.
     */
    protected ixvodorPrinterParsingProtocol(ixvodorPrinterOperateHelper operateHelper) {
    }

    /**
     * 校验：[1 .. len-2]之和的低字节（不含帧头与校验位）
     */
    public static byte checkSum(byte[] frame) {
        // For example, 66 07 00 10 00 00 sums to 0x07 + 0x10 = 0x17, which goes in the last byte.
        // The sum wraps to its low 8 bits.
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * 解析应答，不返回null
     */
    protected ResponseResult parsingResponseByteArray(byte[] reply) {
        ResponseResult result = new ResponseResult();
        // Longer replies pass this check, and only their first 7 bytes are examined.
        if (reply == null || reply.length < RESPONSE_LENGTH || reply[0] != HEAD) {
            return result;
        }
        // The length is little-endian, so bytes 07 00 read as 7.
        int length = (reply[1] & 0xFF) | ((reply[2] & 0xFF) << 8);
        if (length != RESPONSE_LENGTH) {
            return result;
        }
        // Copying just the first 7 bytes keeps any trailing bytes out of the sum.
        if (checkSum(java.util.Arrays.copyOf(reply, RESPONSE_LENGTH)) != reply[RESPONSE_LENGTH - 1]) {
            result.responseType = ResponseType.resend;
            return result;
        }
        int error = reply[5] & 0xFF;
        switch (reply[4] & 0xFF) {
            case STATUS_SUCCESS: result.responseType = ResponseType.success; break;
            case STATUS_RESEND:  result.responseType = ResponseType.resend;  break;
            case STATUS_WAIT:    result.responseType = ResponseType.wait;    break;
            case STATUS_PAUSE:   result.responseType = ResponseType.pause;   break;
            case STATUS_ERROR:   result.responseType = ResponseType.error;   break;
            case STATUS_EXIT:    result.responseType = ResponseType.exit;    break;
            case STATUS_REPRINT: result.responseType = ResponseType.reprint; break;
            // An unknown status leaves the fresh result unchanged: resnull with reError 0.
            default:             return result;
        }
        if (result.responseType == ResponseType.error) {
            // Error code 0x05 gives 1005. Code 0 still gives 1000, because the offset is added for
            // every error status.
            result.reError = ERROR_CODE_BASE + error;
        }
        return result;
    }
}
