/*
 * Robolectric tests for the chemical-details screen, run against the in-process inventory server.
 * Each test seeds records with addRecord and opens the screen with the extras a scan hands it. It
 * then drives the bottom button through both of its states: while an item is stocked in, the
 * button revokes it; once the item is revoked, it opens the scanner for the next label. After each
 * revoke, the result is checked on the server with itemStatus rather than trusted from the UI. The
 * second test also covers a refused camera permission and a label the server does not know.
 */
package org.lorvorio.srms.cheminventory.ui.activity.chem_details;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.inventoryserver.InventoryServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lorvorio.srms.cheminventory.ui.activity.putstorage_record.PutStorageRecordTest.*;
import static org.robolectric.Shadows.shadowOf;

public class ChemDetailsActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        login();
        // The grants go on the application shadow, so the activity's permission checks pass
        // without a prompt. The second test withdraws the camera grant to reach the refusal path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Opens the screen as PutStorageRecordFragment does after a scan: the cancel/auth reply and the code. */
    private static ChemDetailsActivity open(String code) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChemDetailsActivity.class);
        // The reply is fetched synchronously with execute(), so the activity starts with its
        // content already in the intent. A failed call or an empty body throws here, before any
        // screen is built.
        intent.putExtra("data", HttpUtils.getHttp().storeCancelAuth(code).execute().body().getData());
        intent.putExtra("code", code);
        // setup() runs create, start and resume, so the views are filled when this returns.
        return Robolectric.buildActivity(ChemDetailsActivity.class, delivered(intent)).setup().get();
    }

    /**
     * Joins key and value of each row into one line per row. It reads only the children the
     * RecyclerView has laid out, so rows scrolled out of view are absent.
     */
    private static String rows(ChemDetailsActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(text(rv.getChildAt(i), R.id.text_key)).append(text(rv.getChildAt(i), R.id.text_value)).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void revokesTheItemThenScansTheNextLabelAndRevokesThatOne() throws Exception {
        // Seconds since the epoch, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        List<String> ethanol = addRecord("c1", 8, 2, 111, now, "合成室防爆柜-1层", "2024-03-01");
        List<String> cyanide = addRecord("c10", 3, 1, 111, now, "合成室双锁柜", "2024-03-01");
        ChemDetailsActivity activity = open(ethanol.get(0));
        View root = activity.getWindow().getDecorView();
        assertEquals("乙醇", text(root, R.id.text_title));
        assertEquals("易燃液体-低闪点液体", text(root, R.id.text_class));
        assertEquals(ORANGE, color(root.findViewById(R.id.text_class)));
        // Passing the row dump as the message makes a failure print every row that was shown.
        assertTrue(rows(activity), rows(activity).contains("64-17-5") && rows(activity).contains("有机合成实验室"));
        assertEquals(View.GONE, root.findViewById(R.id.text_flag).getVisibility());
        assertEquals("撤销入库", text(root, R.id.text_sb_btn));

        // The first tap only asks for confirmation. The two confirm calls accept that prompt and
        // then the success dialog.
        tap(root.findViewById(R.id.text_sb_btn));
        confirm("确定撤销该化学品的入库吗？");
        confirm("操作成功");
        assertEquals(Integer.valueOf(InventoryServer.REVOKED), server.itemStatus(ethanol.get(0)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.text_flag).getVisibility());
        assertEquals("扫描下一个", text(root, R.id.text_sb_btn));

        // scan next: the scanned item is shown, and revoking now revokes that item
        tap(root.findViewById(R.id.text_sb_btn));
        scan(activity, label(cyanide.get(0)));
        // The lookup of the scanned code is asynchronous, so the test polls until the new title
        // appears.
        waitFor(() -> "氰化钾".equals(text(root, R.id.text_title)));
        assertEquals(RED, color(root.findViewById(R.id.text_class)));
        assertEquals(View.GONE, root.findViewById(R.id.text_flag).getVisibility());
        assertEquals("撤销入库", text(root, R.id.text_sb_btn));
        tap(root.findViewById(R.id.text_sb_btn));
        confirm("确定撤销该化学品的入库吗？");
        confirm("操作成功");
        assertEquals(Integer.valueOf(InventoryServer.REVOKED), server.itemStatus(cyanide.get(0)));
        // The other bottle from the first record stays NEW: a revoke affects only the code on
        // screen.
        assertEquals(Integer.valueOf(InventoryServer.NEW), server.itemStatus(ethanol.get(1)));
        assertEquals("扫描下一个", text(root, R.id.text_sb_btn));
    }

    @Test
    public void anAlreadyRevokedItemOffersScanAndAnUnknownLabelKeepsIt() throws Exception {
        List<String> codes = addRecord("c7", 15, 1, 121, System.currentTimeMillis() / 1000, "色谱室试剂架", "2024-03-01");
        // The item is revoked through the API first, so the screen opens already in its revoked
        // state.
        assertEquals(0, HttpUtils.getHttp().storeCancel(null, codes.get(0)).execute().body().getErrcode());
        ChemDetailsActivity activity = open(codes.get(0));
        View root = activity.getWindow().getDecorView();
        assertEquals(BLUE, color(root.findViewById(R.id.text_class)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.text_flag).getVisibility());
        assertEquals("扫描下一个", text(root, R.id.text_sb_btn));

        // location granted, camera refused: the refusal is shown and no scanner opens
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        tap(root.findViewById(R.id.text_sb_btn));
        idle();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // The results are fed back in request order: camera denied, location granted.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(activity.getString(R.string.toast0003), dialogText());
        // The only activity started is the permission request itself. The null that follows shows
        // the scanner never opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());   // no scanner

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(root.findViewById(R.id.text_sb_btn));
        // An unknown code shows the not-found toast and leaves the current item and button
        // unchanged.
        scan(activity, label("NOSUCHCODE"));
        waitFor(() -> "未找到该记录".equals(lastToast()));
        assertEquals("氯化钠", text(root, R.id.text_title));
        assertEquals("扫描下一个", text(root, R.id.text_sb_btn));
    }
}
