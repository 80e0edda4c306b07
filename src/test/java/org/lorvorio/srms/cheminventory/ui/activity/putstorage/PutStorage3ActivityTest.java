/*
 * Tests step 3 of stock-in against the test server that ServerTest provides. open logs in, starts
 * PutStorage3Activity with a department and the scanned printer name, and waits for the form to
 * load. Rows are found by their label text in the form's RecyclerView, which is laid out by hand
 * so every row has a view. Pickers are driven through their action sheets or by handing back their
 * result activities. Print tests pair a bonded device with a StandInPrinter, then check the
 * server's stored records against the QR text decoded from each printed bitmap.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvodor.standin.StandInPrinter;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterParsingProtocol;

import cn.com.ixvodor.extapi.model.GraphicBlock;
import cn.com.ixvodor.extapi.universal.WwCommon;
import cn.com.ixvodor.extapi.universal.WwPrintUtils;

import org.junit.After;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.extapi.template.LabelTemplate;
import org.lorvorio.srms.cheminventory.extapi.utils.PrintUtil;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemBean;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage_record.PutStorageRecordActivity;
import org.lorvorio.srms.cheminventory.ui.activity.select_chem.SelectChemActivity;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.SelectUserActivity;
import org.lorvorio.srms.inventoryserver.InventoryServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.ixvodor.wewinprinter_api.PrinterTest.bondedPrinter;
import static com.ixvodor.wewinprinter_api.PrinterTest.standInPrinter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock-in step 3: the form, its pickers, the checks before printing, and the print itself. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // labels are drawn for real, so their QR codes can be read back
public class PutStorage3ActivityTest extends ServerTest {

    private static final String QR = "WP-0001";   // the printer's name, scanned in step 2

    private PutStorage3Activity activity;
    /**
     * Set only by printerNamed, so it is null in tests that never print; unplugPrinter checks for
     * that.
     */
    private StandInPrinter printer;

    @After
    public void unplugPrinter() {
        // The print connection is process-wide, so it is closed after every test before the
        // printer is stopped.
        WwPrintUtils.getInstance(RuntimeEnvironment.getApplication()).closeConnection();
        if (printer != null) {
            printer.stop();
        }
    }

    private void open() throws Exception {
        login();
        DeptBean dept = new DeptBean();
        dept.key = 111;
        dept.title = "有机合成实验室";
        dept.shortName = "合成室";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PutStorage3Activity.class)
                .putExtra("data", dept).putExtra("qrCode", QR);
        // The "qrCode" extra is the name printing later searches for; the "data" department
        // supplies deptId for the records menu.
        activity = Robolectric.buildActivity(PutStorage3Activity.class, intent).setup().get();
        // the form fields and the unit list are the replies the form shows
        waitFor(() -> hasRow("采购日期") && !value("规格", R.id.text_unit).isEmpty());
    }

    @Test
    public void fillsEveryKindOfFieldAndOpensTheRecords() throws Exception {
        open();
        // chemical: search as you type, pick; class and recommended place follow
        pickChem("乙醇");
        // The place arrives after the chemical through a further reply, so the test waits for it
        // instead of asserting at once.
        waitFor(() -> value("库位", 0).equals("合成室防爆柜-1层"));
        assertEquals("乙醇", value("化学品", 0));
        // The CAS number shares the bottom label with other text, hence contains rather than
        // equals.
        assertTrue(value("化学品", R.id.text_bottom_label).contains("64-17-5"));
        assertEquals("易燃液体-低闪点液体", value("类别", 0));

        // Purity opens its sheet from the whole row item (item_layout), while the spec's unit
        // opens from the right part (layout_right).
        pickFromSheet("纯度", R.id.item_layout, "优级纯GR");
        assertEquals("优级纯GR", value("纯度", 0));
        pickFromSheet("规格", R.id.layout_right, "L");
        assertEquals("L", value("规格", R.id.text_unit));
        pickFromSheet("库位", R.id.item_layout, "合成室酸碱柜");
        assertEquals("合成室酸碱柜", value("库位", 0));

        // date field: the date picker hands its date back as yyyy-MM-dd
        row("采购日期").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2024, 2, 5) is shown as 2024-03-05.
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2024-03-05", value("采购日期", 0));

        // person field: the saved person picked in SelectUserActivity
        row("采购人").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectUserActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectUserActivity users = Robolectric.buildActivity(SelectUserActivity.class, pick.intent).setup().get();
        // The user list loads from the server, so the click waits until the name is listed.
        waitFor(() -> find(users.findViewById(R.id.recyclerView), "王强", 2) != null);
        find(users.findViewById(R.id.recyclerView), "王强", 2).performClick();
        // The picked person comes back through the picker's own result intent, handed back by
        // hand.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        assertEquals("王强", value("采购人", 0));

        // the records of this department
        activity.findViewById(R.id.menu_btn).performClick();
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(PutStorageRecordActivity.class.getName(), records.getComponent().getClassName());
        // The records screen is opened for the department key given in the "data" extra.
        assertEquals(111, records.getIntExtra("deptId", 0));
    }

    @Test
    public void printChecksTheFormInOrder() throws Exception {
        open();
        print();
        assertEquals("请选择化学品", lastToast());

        // a chemical the server gave no class
        ChemBean chem = new Gson().fromJson("{\"id\":\"c7\",\"cas\":\"7647-14-5\",\"names\":[{\"cn\":\"氯化钠\"}]}", ChemBean.class);
        row("化学品").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectChemActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A hand-made result with the bean as "data" replaces running SelectChemActivity.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", chem));
        print();
        assertEquals("请选择类别", lastToast());

        pickFromSheet("类别", R.id.item_layout, "一般试剂-无机盐");
        print();
        assertEquals("请选择纯度", lastToast());

        pickFromSheet("纯度", R.id.layout_right, "分析纯AR");
        print();
        assertEquals("请输入规格", lastToast());
        // A spec of 0 is refused with the same message as an empty one; quantity follows the same
        // rule below.
        type("规格", "0");
        print();
        assertEquals("请输入规格", lastToast());

        type("规格", "500");
        print();
        assertEquals("请输入数量", lastToast());
        type("数量", "0");
        print();
        assertEquals("请输入数量", lastToast());
        // No failed check may reach the server.
        assertTrue(server.addRecords().isEmpty());
    }

    @Test
    public void storesAndPrintsOneLabelPerBottleAfterReconnecting() throws Exception {
        open();
        fillForm("2");
        row("采购日期").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // the printer is not connected: printing looks for it again by the scanned name
        BluetoothDevice device = printerNamed("00:11:22:33:44:10", QR);
        print();
        // Nothing is stored while the printer is unlinked.
        assertTrue(server.addRecords().isEmpty());
        // A differently named printer is offered first and must be passed over.
        found(bondedPrinter("00:11:22:33:44:11", "WP-0002"));
        found(device);
        waitFor(() -> WwPrintUtils.getInstance(activity).isConnected());
        assertTrue(server.addRecords().isEmpty());

        // With the link up, this second tap stores the record and prints.
        print();
        // Printing can outlast waitFor's single timeout, hence waitLong.
        waitLong(() -> "打印成功".equals(lastToast()));
        assertEquals(1, server.addRecords().size());
        InventoryServer.AddRecord record = server.addRecords().get(0);
        assertEquals("乙醇", record.name);
        assertEquals(2, (int) record.quantity);
        assertTrue(record.extInfo.contains("合成室防爆柜-1层"));
        assertTrue(record.extInfo.contains("2024-03-05"));
        // codes is a comma-joined list with one code per bottle: 2 bottles give 2 codes.
        String[] codes = record.codes.split(",");
        assertEquals(2, codes.length);
        List<StandInPrinter.PrintedLabel> labels = printer.getLabels();
        assertEquals(2, labels.size());
        for (int i = 0; i < 2; i++) {
            // Labels come out in code order; label i decodes to the label text of codes[i].
            assertEquals(label(codes[i]), decodeQr(labels.get(i)));
        }
        // Codes are confirmed only after a successful print; the failure test shows them left NEW.
        waitFor(() -> server.itemStatus(codes[0]) == InventoryServer.CONFIRMED
                && server.itemStatus(codes[1]) == InventoryServer.CONFIRMED);

        // the form starts over, and its pickers list each entry once
        waitFor(() -> !value("规格", R.id.text_unit).isEmpty());
        assertEquals("", value("化学品", 0));
        // sheetSize closes each sheet it opens, so the three checks do not stack dialogs.
        assertEquals(6, sheetSize("纯度", R.id.item_layout));
        assertEquals(16, sheetSize("类别", R.id.item_layout));
        assertEquals(7, sheetSize("规格", R.id.layout_right));
    }

    @Test
    public void printerFailureShowsItsErrorAndLeavesTheCodesUnconfirmed() throws Exception {
        open();
        fillForm("1");
        BluetoothDevice device = printerNamed("00:11:22:33:44:20", QR);
        print();
        found(device);
        waitFor(() -> WwPrintUtils.getInstance(activity).isConnected());
        // Puts the printer into STATUS_EXIT, with 0 as the second argument, so the next print
        // fails.
        printer.setPrinterState(ixvodorPrinterParsingProtocol.STATUS_EXIT, 0);

        print();
        // The error toast is seven asterisks followed by the printError value, so the wait matches
        // the prefix.
        waitLong(() -> lastToast() != null && lastToast().startsWith("*******"));
        assertEquals("*******" + WwCommon.PrintResult.printError.getValue(), lastToast());
        // The record is stored before printing, so one exists even though printing failed.
        String code = server.addRecords().get(0).codes;
        assertEquals(InventoryServer.NEW, (int) server.itemStatus(code));
        assertTrue(printer.getLabels().isEmpty());
        // A failed print keeps the form filled.
        assertEquals("乙醇", value("化学品", 0));
    }

    @Test
    public void labelTextTakesTheTemplatesAlignmentAndPadding() {
        // alignment (6 horizontal centre, 5 vertical centre, 1 left, 2 top, 3 right, 4 bottom) and
        // padding of six 180 x 80 text boxes, two per row
        int[][] units = {{6, 0, 0}, {5, 0, 0}, {1, 30, 0}, {2, 0, 30}, {3, 0, 0}, {4, 0, 0}};
        // Box i sits at column i % 2 and row i / 2, so x = 0 or 200 and y = 0, 90 or 180; box 3 is
        // at (200, 90).
        StringBuilder json = new StringBuilder("{\"width\":380,\"height\":260,\"labelUnits\":[");
        for (int i = 0; i < units.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"type\":\"TEXT\",\"formKey\":\"purity\",\"maxLines\":1")
                    .append(",\"x\":").append(i % 2 * 200).append(",\"y\":").append(i / 2 * 90)
                    .append(",\"width\":180,\"height\":80,\"alignment\":").append(units[i][0])
                    .append(",\"paddingLeft\":").append(units[i][1]).append(",\"paddingTop\":").append(units[i][2]).append("}");
        }
        LabelTemplate template = new Gson().fromJson(json.append("]}").toString(), LabelTemplate.class);
        JSONObject values = new JSONObject();
        values.put("purity", "AR");
        // One entry in codes gives one label, whose first block is cast to GraphicBlock to reach
        // its bitmap.
        values.put("codes", new JSONArray(Collections.singletonList("c1")));
        Bitmap label = ((GraphicBlock) PrintUtil.initLabels(template, RuntimeEnvironment.getApplication(), values)
                .get(0).blocks[0]).graphic;
        // the ink's gaps to the box's left, top, right and bottom
        int[][] gaps = new int[units.length][];
        for (int i = 0; i < units.length; i++) {
            gaps[i] = gaps(label, i % 2 * 200, i / 2 * 90);
        }
        // Centred boxes need opposite gaps nearly equal, padded boxes start at least 30 px in, and
        // edge-aligned boxes leave under 4 px, or under 8 px at the bottom.
        assertTrue(Arrays.toString(gaps[0]), Math.abs(gaps[0][0] - gaps[0][2]) <= 2 && gaps[0][1] < 12);
        assertTrue(Arrays.toString(gaps[1]), Math.abs(gaps[1][1] - gaps[1][3]) <= 4 && gaps[1][0] < 4);
        assertTrue(Arrays.toString(gaps[2]), gaps[2][0] >= 30 && gaps[2][0] < 34 && gaps[2][1] < 12);
        assertTrue(Arrays.toString(gaps[3]), gaps[3][1] >= 30 && gaps[3][0] < 4);
        assertTrue(Arrays.toString(gaps[4]), gaps[4][2] < 4 && gaps[4][1] < 12);
        assertTrue(Arrays.toString(gaps[5]), gaps[5][3] < 8 && gaps[5][0] < 4);
    }

    // ---------------------------------------------------------------- screen helpers

    /** Chemical (with its class), purity, spec and the number of bottles. */
    private void fillForm(String bottles) throws Exception {
        pickChem("乙醇");
        waitFor(() -> value("库位", 0).equals("合成室防爆柜-1层"));
        pickFromSheet("纯度", R.id.item_layout, "分析纯AR");
        type("规格", "2.5");
        type("数量", bottles);
    }

    /** A bonded printer of this name, with the stand-in printer at the far end of its socket. */
    private BluetoothDevice printerNamed(String address, String name) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = bondedPrinter(address, name);
        printer = standInPrinter(device);
        return device;
    }

    /** Reads the QR code on a printed label (1 bit per dot). */
    private static String decodeQr(StandInPrinter.PrintedLabel label) throws Exception {
        int[] pixels = new int[label.width * label.height];
        for (int y = 0; y < label.height; y++) {
            for (int x = 0; x < label.width; x++) {
                // Each printed dot becomes an opaque black or white ARGB pixel for ZXing's
                // luminance source.
                pixels[y * label.width + x] = label.isBlack(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader spend more effort locating the code in the image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(label.width, label.height, pixels))), hints).getText();
    }

    /** Gaps between the drawn pixels of a 180 x 80 box and its left, top, right and bottom edges. */
    private static int[] gaps(Bitmap label, int x0, int y0) {
        // l and t start past the box and r and b before it, so a box without ink returns {180, 80,
        // 180, 80}.
        int l = 180, t = 80, r = -1, b = -1;
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 180; x++) {
                // A pixel counts as ink when its alpha is above 128; colour is ignored.
                if (Color.alpha(label.getPixel(x0 + x, y0 + y)) > 128) {
                    l = Math.min(l, x);
                    t = Math.min(t, y);
                    r = Math.max(r, x);
                    b = Math.max(b, y);
                }
            }
        }
        // Right and bottom gaps are measured from the last column 179 and row 79, so ink ending at
        // x = 170 leaves a gap of 9.
        return new int[]{l, t, 179 - r, 79 - b};
    }

    /** Printing takes longer than a reply: waits up to about 30 s. */
    private static void waitLong(Callable<Boolean> condition) throws Exception {
        // Calls waitFor up to three times and rethrows only the third AssertionError, tripling its
        // timeout.
        for (int i = 0; i < 3; i++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }

    /** The number of entries in the action sheet the row opens (the sheet is then cancelled). */
    private int sheetSize(String label, int part) {
        row(label).findViewById(part).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        int size = ((RecyclerView) sheet.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        // Cancelling and idling close the sheet before the next one opens.
        sheet.findViewById(R.id.dialog_cancel_btn).performClick();
        idle();
        return size;
    }

    private void print() {
        // Toasts are cleared first, so lastToast reflects only this tap.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_print).performClick();
        idle();
    }

    /** Picks the chemical through SelectChemActivity, typing the search text. */
    private void pickChem(String text) throws Exception {
        row("化学品").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectChemActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectChemActivity chems = Robolectric.buildActivity(SelectChemActivity.class, pick.intent).setup().get();
        ((EditText) chems.findViewById(R.id.edit_search)).setText(text);
        View list = chems.findViewById(R.id.recyclerView);
        waitFor(() -> find(list, text, 2) != null);
        find(list, text, 2).performClick();
        // Tapping a result must finish the picker; its result intent is then handed back.
        assertTrue(chems.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chems).getResultIntent());
    }

    /** Taps the row (or its right part) and picks the entry from the action sheet it opens. */
    private void pickFromSheet(String label, int part, String entry) {
        row(label).findViewById(part).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView items = sheet.findViewById(R.id.recyclerView);
        items.measure(0, 0);
        // A tall manual layout gives every sheet entry a child view to search; otherwise unlaid
        // rows would be missed.
        items.layout(0, 0, 1080, 4000);
        View hit = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView t = items.getChildAt(i).findViewById(R.id.item_text_view);
            // When several entries share the text, the last match wins.
            if (entry.equals(t.getText().toString())) {
                hit = t;
            }
        }
        if (hit == null) {
            throw new AssertionError("no entry " + entry);
        }
        hit.performClick();
        idle();
    }

    private void type(String label, String text) {
        ((EditText) row(label).findViewById(R.id.edit_input)).setText(text);
    }

    /**
     * Turns row's AssertionError into false so it can serve as a waitFor condition.
     */
    private boolean hasRow(String label) {
        try {
            row(label);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private View row(String label) {
        return row(activity, label);
    }

    private String value(String label, int id) {
        return value(activity, label, id);
    }

    /** The form row with this label. */
    static View row(Activity activity, String label) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        // The list is measured and laid out at 1080 x 4000, so rows below the visible screen still
        // exist as children.
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (label.equals(text(item, R.id.text_label))) {
                return item;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The shown value of the form row with this label: a view by id, or 0 for the row's input. */
    static String value(Activity activity, String label, int id) {
        View item = row(activity, label);
        if (id != 0) {
            return text(item, id);
        }
        TextView edit = item.findViewById(R.id.edit_input);
        TextView text = item.findViewById(R.id.text_input);
        // Editable rows show edit_input; otherwise text_input is read, and text drawn in
        // 0xff999999 counts as no value.
        return edit.getVisibility() == View.VISIBLE ? edit.getText().toString()
                : text.getCurrentTextColor() == 0xff999999 ? "" : text.getText().toString();
    }
}
