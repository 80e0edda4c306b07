package com.ixvodor.wewinprinter_api.printer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Reply rules every runnable relies on: never null, a damaged reply asks for a resend, and a
 * printer error code does not collide with the job's own callback codes.
 */
public class ixvodorPrinterParsingProtocolTest {
    private final ixvodorPrinterParsingProtocol protocol = new ixvodorPrinterParsingProtocol(null);

    private String parse(byte[] reply) {
        ixvodorPrinterParsingProtocol.ResponseResult result = protocol.parsingResponseByteArray(reply);
        return result.responseType + " " + result.reError;
    }

    @Test
    public void repliesMapToTheRunnablesStates() {
        assertEquals("success 0", parse(new byte[]{0x66, 0x07, 0x00, 0x1B, 0x00, 0x00, 0x22}));
        assertEquals("wait 0", parse(new byte[]{0x66, 0x07, 0x00, 0x1B, 0x02, 0x00, 0x24}));
        assertEquals("error 1005", parse(new byte[]{0x66, 0x07, 0x00, 0x10, 0x04, 0x05, 0x20}));
        assertEquals("exit 0", parse(new byte[]{0x66, 0x07, 0x00, 0x10, 0x05, 0x00, 0x1C}));
        // checksum off by one: the frame is asked for again
        assertEquals("resend 0", parse(new byte[]{0x66, 0x07, 0x00, 0x1B, 0x00, 0x00, 0x23}));
        // no reply, a cut-off reply, a foreign head and an unknown status all count as no answer
        assertEquals("resnull 0", parse(null));
        assertEquals("resnull 0", parse(new byte[]{0x66, 0x07, 0x00}));
        assertEquals("resnull 0", parse(new byte[]{0x67, 0x07, 0x00, 0x1B, 0x00, 0x00, 0x22}));
        assertEquals("resnull 0", parse(new byte[]{0x66, 0x07, 0x00, 0x1B, 0x09, 0x00, 0x2B}));
    }
}
