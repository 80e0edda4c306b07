/*
 * Runs a stock-in form for chemical bottles and prints a label for each one. The fields can be
 * filled by hand, through pickers and other screens, or by speech. onInit builds five fixed rows
 * in mMenu and starts http(), which appends department-specific form fields and loads the purity,
 * class and unit lists and the label template. Speech goes from the recorder view through the
 * Handler into handleMsg and then discern, which maps each extracted word onto the same rows and
 * selection fields that the pickers use. When print is pressed, submit validates the form and
 * builds a JSON record, and addHttp stores it, prints the labels, confirms the codes and resets
 * the form.
 */
package org.lorvorio.srms.cheminventory.ui.activity.putstorage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.ixvodor.extapi.imp.IPrintLabelCallback;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.universal.WwCommon;
import cn.com.ixvodor.extapi.universal.WwPrintUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.aip.asrwakeup3.core.recog.IStatus;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.gardevex.baselibrary.ScreenAdapterTools;
import com.gardevex.baselibrary.utils.MathUtil;
import com.gardevex.baselibrary.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorvorio.srms.audioview.AudioRecorderView;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.constant.FieldConstant;
import org.lorvorio.srms.cheminventory.extapi.template.LabelTemplate;
import org.lorvorio.srms.cheminventory.extapi.utils.BluetoothUtil;
import org.lorvorio.srms.cheminventory.extapi.utils.PrintUtil;
import org.lorvorio.srms.cheminventory.extapi.utils.RCTUUIDService;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.FormFieldBean;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.http.bean.PurityBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemClassBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemHttpBean;
import org.lorvorio.srms.cheminventory.http.bean.chem.ChemNameBean;
import org.lorvorio.srms.cheminventory.ui.activity.putstorage_record.PutStorageRecordActivity;
import org.lorvorio.srms.cheminventory.ui.activity.select_chem.SelectChemActivity;
import org.lorvorio.srms.cheminventory.ui.activity.select_location.DeptBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.PersonBean;
import org.lorvorio.srms.cheminventory.ui.activity.select_user.SelectUserActivity;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;
import org.lorvorio.srms.cheminventory.ui.dialog.ActionSheetDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.ContentDialog;
import org.lorvorio.srms.cheminventory.ui.dialog.DialogManager;
import org.lorvorio.srms.cheminventory.utils.ChemClassUtils;
import org.lorvorio.srms.cheminventory.utils.word.ExtractorFactory;
import org.lorvorio.srms.cheminventory.utils.word.ExtractorProcess;
import org.lorvorio.srms.cheminventory.utils.word.Result;
import org.lorvorio.srms.cheminventory.utils.word.ResultType;

public class PutStorage3Activity extends BaseActivity implements OnItemChildClickListener, PutStorageInputAdapter.InputTextWatcherListener, IStatus {

    /**
     * 选择人员
     */
    public static final int REQUEST_SELECT_USER = 7878;
    /**
     * Request code that onActivityResult uses to tell a chemical chosen in SelectChemActivity
     * apart from a person chosen with REQUEST_SELECT_USER.
     */
    public static final int REQUEST_SELECT_CHEM = 7676;

    /**
     * Backs the adapter. The five fixed rows come first, then the dynamic rows from getFormField.
     * Rows are looked up by label or by field key, not by index.
     */
    private List<PutStorageInputBean> mMenu = new ArrayList<>();
    private PutStorageInputAdapter adapter;
    private DeptBean deptBean;
    private WwPrintUtils wwPrintUtils;
    private List<Label> labelList;
    private LabelTemplate labelTemplate;
    private List<String> mUnitList = new ArrayList<>();
    private List<PurityBean> mPurityList = new ArrayList<>();
    private List<ChemClassBean> mClassList = new ArrayList<>();
    /**
     * The current picks are held here instead of in the rows, and submit reads them from here. A
     * row's text can show a value while its field is still null, so submit rejects on these
     * fields, not on what is displayed.
     */
    private volatile PurityBean selectPurityBean;
    private volatile ChemClassBean selectClassBean;
    private volatile ChemBean selectChemBean;
    private volatile String selectUnit;

    private AudioRecorderView recorderView;

    private ExtractorProcess mExtractor;

    /**
     * Receives the speech recognizer's status messages, because recorderView.initAudio is given
     * this handler, and passes each one to handleMsg.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMsg(msg);
        }
    };

    private String qrCode;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // Saved instance state, when present, overrides the launch intent, so a recreated activity
        // keeps its department and QR code.
        deptBean = getIntent().getParcelableExtra("data");
        qrCode = getIntent().getStringExtra("qrCode");
        if (savedInstanceState != null) {
            deptBean = savedInstanceState.getParcelable("data");
            qrCode = savedInstanceState.getString("qrCode");
        }
        showBackBtn();
        showMenuBtn();
        setBasicTitle(R.string.app_name);
        setBasicMenu(R.string.text0052);
        v.addOnClickListener(this, R.id.btn_print);
        v.setRecyclerViewAdapter(R.id.recyclerView, adapter = new PutStorageInputAdapter(mMenu))
                .setRecyclerViewLayoutManager(R.id.recyclerView, new LinearLayoutManager(this));
        ((RecyclerView) v.getView(R.id.recyclerView)).setNestedScrollingEnabled(false);
        adapter.setOnItemChildClickListener(this);
        adapter.setInputTextWatcherListener(this);
        // Must be set before any speech result reaches discern, which calls process on it.
        mExtractor = ExtractorFactory.getInstance().getExtractorProcess();
        initData();

        wwPrintUtils = WwPrintUtils.getInstance(this);

        recorderView = v.getView(R.id.btn_record);
        // Wires recognition callbacks to the handler above, so results arrive in handleMsg.
        recorderView.initAudio(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 语音识别回调：6 为识别结果，11 为识别出错，5 为开始识别
    private void handleMsg(Message msg) {
        // arg2 == 1 is required as well; other STATUS_FINISHED messages are ignored.
        if (msg.what == STATUS_FINISHED && msg.arg2 == 1) {
            Log.i(TAG, "语音识别文字：" + msg.obj.toString());
            closeLoadingView();
            discern(msg.obj.toString());
        } else if (msg.what == STATUS_ERROR) {
            toast(R.string.toast0037);
            closeLoadingView();
        } else if (msg.what == STATUS_RECOGNITION) {
            showLoadingView();
        }
    }

    /**
     * Each Result contributes only its first word's text, and results with no words or empty text
     * are skipped. Speech writes into the same rows and selection fields as the manual pickers, so
     * submit validates both paths alike.
     */
    private void discern(String result) {
        List<Result> list = mExtractor.process(result);
        for (Result rst : list) {
            Result.Word word = null;
            if (rst.getWords() != null && rst.getWords().size() > 0) {
                word = rst.getWords().get(0);
            }
            if (word == null || TextUtils.isEmpty(word.getText())) {
                continue;
            }
            String text = word.getText();
            if (rst.getType() == ResultType.CHEM_NAME) {
                // 化学品名称
                HttpUtils.getHttp().searchChem(text).enqueue(new HttpNormalCallback<HttpBean<ChemHttpBean>>(this) {
                    @Override
                    protected void onSuccess(HttpBean<ChemHttpBean> body) {
                        List<ChemBean> list = body.getData() == null ? null : body.getData().rows;
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (list.size() > 0) {
                            ChemBean chemBean = list.get(0);
                            selectChem(chemBean);
                            recommendHttp(chemBean.id);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (rst.getType() == ResultType.PURITY) {
                // 纯度
                for (PurityBean bean : mPurityList) {
                    // Matches either the bare name or the name with its abbreviation, as shown in
                    // the picker. For example, name "x" and abb "y" match either "x" or "xy".
                    // There is no break, so a later match overwrites an earlier one.
                    if (text.equals(bean.name) || text.equals(bean.name + bean.abb)) {
                        PutStorageInputBean inputBean = getMenuItem(getString(R.string.text0043));
                        inputBean.inputValue = bean.name + bean.abb;
                        selectPurityBean = bean;
                    }
                }
            } else if (rst.getType() == ResultType.CLASS) {
                // 化学品类别
                for (ChemClassBean bean : mClassList) {
                    if (text.equals(bean.name) || text.equals(bean.name)) {
                        selectClassBean = bean;
                        // The chemical row's bottom label includes the class name, so it is
                        // rebuilt along with the class row.
                        updateChemName();
                        updateChemClass();
                    }
                }
            } else if (rst.getType() == ResultType.REMAIN) {
                // 规格
                PutStorageInputBean inputBean = getMenuItem(getString(R.string.text0044));
                // Spoken spec and quantity text is stored without checks. submit rejects
                // non-numeric or non-positive values later.
                inputBean.inputValue = text;
            } else if (rst.getType() == ResultType.REMAIN_UNIT) {
                // 规格单位
                for (String s : mUnitList) {
                    // Only an exact match with a unit from the server list is accepted, so the
                    // unit picker and speech can only produce listed units.
                    if (s.equals(text)) {
                        selectUnit = s;
                        PutStorageInputBean inputBean = getMenuItem(getString(R.string.text0044));
                        inputBean.unitValue = selectUnit;
                    }
                }
            } else if (rst.getType() == ResultType.QUANTITY) {
                // 数量
                PutStorageInputBean inputBean = getMenuItem(getString(R.string.text0045));
                inputBean.inputValue = text;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets every pick to null and rebuilds the five fixed rows in this order: chemical, class,
     * purity, spec with unit and decimal input, then integer-only quantity. http() then appends
     * the dynamic fields again. This is also the reset used after a successful print.
     */
    private void initData() {
        selectChemBean = null;
        selectPurityBean = null;
        selectClassBean = null;
        selectUnit = null;
        mMenu.clear();
        mMenu.add(new PutStorageInputBean(getString(R.string.text0042), true, false, R.string.text0076, false));
        mMenu.add(new PutStorageInputBean(getString(R.string.text0115), true, true, R.string.text0116, false));
        mMenu.add(new PutStorageInputBean(getString(R.string.text0043), true, true, R.string.text0053, false));
        mMenu.add(new PutStorageInputBean(getString(R.string.text0044), true, true, true, true).setHintValue(R.string.text0084).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));

        mMenu.add(new PutStorageInputBean(getString(R.string.text0045), true).setHintValue(R.string.text0085).setInputType(InputType.TYPE_CLASS_NUMBER));
        adapter.notifyDataSetChanged();

        http();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", deptBean);
        outState.putString("qrCode", qrCode);
    }

    private void http() {
        Map<String, String> map = new HashMap<>();
        // Department key 0 is sent when no department was passed in. recommendHttp, onClick and
        // submit use the same fallback.
        map.put("dept_id", deptBean == null ? "0" : "" + deptBean.key);
        // The five requests run concurrently. Dynamic rows are appended in the order getFormField
        // returns them, after the fixed rows.
        HttpUtils.getHttp().getFormField(map).enqueue(new HttpNormalCallback<HttpBean<List<FormFieldBean>>>(this) {

            @Override
            protected void onSuccess(HttpBean<List<FormFieldBean>> body) {
                if (body.getData() == null) {
                    body.setData(new ArrayList<FormFieldBean>());
                }
                for (FormFieldBean fieldBean : body.getData()) {
                    mMenu.add(new PutStorageInputBean(fieldBean));
                }
                adapter.notifyDataSetChanged();
            }
        }.setShowLoading(true));

        HttpUtils.getHttp().getPurityList().enqueue(new HttpNormalCallback<HttpBean<List<PurityBean>>>(this) {
            @Override
            protected void onSuccess(HttpBean<List<PurityBean>> body) {
                if (body.getData() == null) {
                    body.setData(new ArrayList<PurityBean>());
                }
                mPurityList.clear();
                mPurityList.addAll(body.getData());
            }
        }.setShowLoading(true));

        HttpUtils.getHttp().getClassList().enqueue(new HttpNormalCallback<HttpBean<List<ChemClassBean>>>(this) {
            @Override
            protected void onSuccess(HttpBean<List<ChemClassBean>> body) {
                if (body.getData() == null) {
                    body.setData(new ArrayList<ChemClassBean>());
                }
                mClassList.clear();
                // Class entries pass through ChemClassUtils.parseClassList before being stored.
                // selectChem matches by id and the picker indexes this list, so both work on the
                // parsed list.
                mClassList.addAll(ChemClassUtils.parseClassList(body.getData()));
            }
        }.setShowLoading(true));

        HttpUtils.getHttp().getUnitList().enqueue(new HttpNormalCallback<HttpBean<List<String>>>(this) {
            @Override
            protected void onSuccess(HttpBean<List<String>> body) {
                if (body.getData() == null) {
                    body.setData(new ArrayList<String>());
                }
                mUnitList.clear();
                mUnitList.addAll(body.getData());
                if (mUnitList.size() > 0) {
                    // Shows the first unit from the list in the spec row as soon as the list
                    // arrives.
                    PutStorageInputBean inputBean = getMenuItem(getString(R.string.text0044));
                    inputBean.unitValue = mUnitList.get(0);
                }
                adapter.notifyDataSetChanged();
            }
        }.setShowLoading(true));

        HttpUtils.getHttp().printTemplate(map).enqueue(new HttpNormalCallback<HttpBean<LabelTemplate>>(this) {
            @Override
            protected void onSuccess(HttpBean<LabelTemplate> body) {
                if (body.getData() != null) {
                    labelTemplate = body.getData();
                } else {
                    // A reply with no template is handled like a failed request.
                    onFail(500, "", "");
                }
            }

            @Override
            protected void onFail(int code, String url, String errorMsg) {
                // Without a template no label can be built, so the dialog closes the activity when
                // clicked.
                DialogManager.getInstance().showContent(PutStorage3Activity.this, new ContentDialog.Options().setContent(getString(R.string.toast0036)).setDialogClickListener(new ContentDialog.OnDialogClickListener() {
                    @Override
                    public boolean onDialogItemClickListener(int position) {
                        PutStorage3Activity.this.finish();
                        return true;
                    }
                }));
            }
        });
    }

    /**
     * Asks the server for a suggested storage location for this chemical in this department. It
     * runs without loading view or toast. The reply is written into the dynamic row whose field
     * key is kuwei, and nothing changes if the form has no such row.
     */
    private void recommendHttp(String chemId) {
        JSONObject json = new JSONObject();
        json.put("deptId", deptBean == null ? "0" : "" + deptBean.key);
        json.put("chemId", chemId);
        HttpUtils.postHttp(json).recommendDeptName().enqueue(new HttpNormalCallback<HttpBean<String>>(this) {
            @Override
            protected void onSuccess(HttpBean<String> body) {
                PutStorageInputBean kuweiItem = getMenuItemByFkey(FieldConstant.kuwei.getType());
                if (kuweiItem != null) {
                    kuweiItem.inputValue = body.getData();
                    adapter.notifyDataSetChanged();
                }
            }
        }.setShowLoading(false).setShowToast(false).setLoadingFinishClose(false));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.menu_btn) {
            mBundle = new Bundle();
            // The record screen is given the department id, with 0 when no department was passed
            // in.
            mBundle.putInt("deptId", deptBean == null ? 0 : deptBean.key);
            skipActivity(PutStorageRecordActivity.class);
        } else if (view.getId() == R.id.btn_print) {
            submit();
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: chemical, class, purity,
     * then a spec above 0, then a quantity that parses as an int above 0. Null spec or quantity
     * text becomes "", which fails the numeric check. Spec "0" is rejected and "2.5" passes.
     * Quantity "3" passes.
     */
    private void submit() {
        String spec = getMenuItem(getString(R.string.text0044)).inputValue;
        String quantity = getMenuItem(getString(R.string.text0045)).inputValue;
        if (spec == null) {
            spec = "";
        }
        if (quantity == null) {
            quantity = "";
        }
        if (selectChemBean == null) {
            toast(R.string.toast0031);
        } else if (selectClassBean == null) {
            toast(R.string.toast0044);
        } else if (selectPurityBean == null) {
            toast(R.string.toast0032);
        } else if (!MathUtil.isNumeric(spec) || Float.valueOf(spec) <= 0) {
            toast(R.string.toast0033);
        } else if (!MathUtil.isNumeric(quantity) || Integer.valueOf(quantity) <= 0) {
            toast(R.string.toast0034);
        } else {
            float specs = Float.valueOf(spec);
            Integer quantitys = Integer.valueOf(quantity);

            ChemBean bean = selectChemBean;
            String cn;
            // The record name is the Chinese form of the chemical's first name, or "" when it has
            // none.
            if (bean.names != null && bean.names.size() > 0) {
                cn = bean.names.get(0).cn;
            } else {
                cn = "";
            }

            JSONObject json = new JSONObject();
            json.put("chemId", bean.id);
            json.put("name", cn);
            json.put("cas", bean.cas);
            // Codes are generated from the quantity before the request. addHttp later joins the
            // same array for printing and confirmation.
            JSONArray codes = RCTUUIDService.generateShortUuid(quantitys);
            json.put("chemClassId", selectClassBean.id);
            json.put("chemClassName", selectClassBean.name);
            json.put("purity", selectPurityBean.name);
            json.put("spec", MathUtil.fromDecima(specs, 3));
            // Falls back to "ml" while no unit has been picked by the unit dialog or by speech.
            json.put("specUnit", TextUtils.isEmpty(selectUnit) ? "ml" : selectUnit);
            json.put("quantity", quantitys);
            json.put("quantityUnit", "瓶");
            json.put("codes", codes);
            json.put("isNewChem", false);
            json.put("deptId", deptBean == null ? 0 : deptBean.key);
            json.put("deptName", deptBean == null ? "" : deptBean.title);
            json.put("deptPi", deptBean == null ? "" : deptBean.pi);
            json.put("deptPath", deptBean == null ? "" : deptBean.path);
            // 时间存秒
            json.put("createTime", System.currentTimeMillis() / 1000);
            json.put("source", 1);
            JSONArray ext = new JSONArray();
            // Fixed rows have no fieldBean and are skipped, since their values were already
            // written above. Dynamic rows either become top-level keys or go into extInfo as
            // f_key/val pairs.
            for (PutStorageInputBean inputBean : mMenu) {
                FormFieldBean fieldBean = inputBean.fieldBean;
                if (fieldBean == null) {
                    continue;
                }
                JSONObject extJson = new JSONObject();
                if (FieldConstant.caigou.getType().equals(fieldBean.fkey)) {// 采购人
                    PersonBean personBean = (PersonBean) inputBean.saveObject;
                    // The person comes from saveObject, which setuser fills. When no one has been
                    // picked, both keys are sent as "".
                    json.put("ownerUserId", personBean != null ? personBean.orgUserId : "");
                    json.put("ownerUser", personBean != null ? personBean.niceName : "");
                    continue;
                } else if (FieldConstant.zhongliang.getType().equals(fieldBean.fkey)) {// 重量
                    String weightText = inputBean.inputValue;
                    Float weight = null;
                    // Non-numeric or empty weight text is sent as 0.
                    if (MathUtil.isNumeric(weightText)) {
                        weight = Float.valueOf(weightText);
                    }
                    json.put("weight", weight == null ? 0 : MathUtil.fromDecima(weight, 3));// 重量 单位g
                    json.put("weightUnit", "g");
                    continue;
                } else if (FieldConstant.kuwei.getType().equals(fieldBean.fkey)) {// 库位
                    extJson.put("f_key", fieldBean.fkey);
                    extJson.put("val", inputBean.inputValue);
                    // The location always goes into extInfo. It is also copied to the top-level
                    // "kuwei" key, which addHttp reads for the label address, only when the field
                    // is a TYPE4 choice list.
                    if (inputBean.fieldBean.type == FieldType.TYPE4.getType()) {
                        json.put("kuwei", inputBean.inputValue);
                    }
                } else {
                    extJson.put("f_key", fieldBean.fkey);
                    extJson.put("val", inputBean.inputValue);
                }

                ext.add(extJson);
            }
            // extInfo is sent as a JSON string, not as a nested array.
            json.put("extInfo", ext.toJSONString());

            addHttp(json);
        }

    }

    /**
     * Nothing is sent unless the printer is already connected. Otherwise a Bluetooth search is
     * started with the QR code and the user must press print again.
     */
    private void addHttp(final JSONObject json) {
        if (wwPrintUtils.isConnected()) {

            // The request body is taken before the edits below. The server gets the full
            // department name and createTime in seconds, while the labels get the short name, an
            // address and a Date.
            String requestBody = json.toJSONString();

            if (deptBean != null && deptBean.shortName != null) {
                json.put("deptName", deptBean.shortName);
            }
            String kuwei = json.getString("kuwei");
            // Example: short name "Lab A" and location "B2" give address "Lab A B2". With no
            // location the address is "Lab A " with a trailing space.
            json.put("address", json.getString("deptName") + " " + (kuwei == null ? "" : kuwei));
            json.put("createTime", new Date(json.getLongValue("createTime") * 1000));
            JSONArray jarr = json.getJSONArray("codes");
            final StringBuilder codes = new StringBuilder();
            // Joins the codes with commas, so ["a","b"] becomes "a,b". That string is what
            // storeConfirm receives after printing.
            for (int i = 0; i < jarr.size(); i++) {
                String code = jarr.getString(i);
                if (codes.length() > 0) {
                    codes.append(",");
                }
                codes.append(code);
            }

            // Labels are built before the store request, from the edited json and the template
            // loaded in http().
            labelList = PrintUtil.initLabels(labelTemplate, this, json);

            // Printing starts only after the server accepts the record. The loading view stays
            // open between the two steps.
            HttpUtils.postHttp(requestBody).storeAdd().enqueue(new HttpNormalCallback<HttpBean<String>>(this) {
                @Override
                protected void onSuccess(HttpBean<String> body) {
                    addPring(codes.toString());
                }
            }.setShowLoading(true).setLoadingFinishClose(false));
        } else {
            BluetoothUtil.searchBluetooth(this, qrCode);
        }
    }

    /**
     * Prints labelList from addHttp. Only a successful print confirms the codes and resets the
     * form. After a print error the form keeps its values.
     */
    private void addPring(final String codes) {
        WwPrintUtils.getInstance(this).asyncPrint(labelList, new IPrintLabelCallback() {
            @Override
            public void OnPrintSuccessEvent() {
                confirmHttp(codes);
                // initData changes the adapter, so it is posted to the UI thread because the
                // printer may call back on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting clears every selection and rebuilds the form, then fetches all
                        // lists again (each list is replaced when its reply arrives).
                        initData();
                        toast(R.string.toast0035);
                    }
                });
            }

            @Override
            public void OnPrintErrorEvent(WwCommon.PrintResult errorType) {
                toast("*******" + errorType.getValue());
            }
        });
    }

    private void confirmHttp(String codes) {
        HttpUtils.getHttp().storeConfirm(codes).enqueue(new HttpNormalCallback<>(this));
    }

    /**
     * Dynamic rows are handled by field type. The fixed rows are recognised by their label string,
     * and some react only to certain child views: purity and class to item_layout or layout_right,
     * and spec only to layout_right, which opens the unit picker.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        PutStorageInputBean bean = mMenu.get(position);
        if (bean.fieldBean != null) {
            if (bean.fieldBean.type == FieldType.TYPE6.getType()) {
                final PutStorageInputBean finalBean = bean;
                Calendar instance = Calendar.getInstance();
                if (!TextUtils.isEmpty(finalBean.inputValue)) {
                    // Starts the picker at the row's current date, or today when the row is empty.
                    instance.setTime(new Date(TimeUtil.formatDateConvertMsec(finalBean.inputValue)));
                }
                new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Only year, month and day are offered, and the result is stored as
                        // yyyy-MM-dd.
                        finalBean.inputValue = TimeUtil.formatDateConvertTime("yyyy-MM-dd", date);
                        adapter.notifyDataSetChanged();
                    }
                })
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .setContentTextSize(ScreenAdapterTools.getInstance().loadCustomAttrValue(18))
                        .setTitleSize(ScreenAdapterTools.getInstance().loadCustomAttrValue(20))
                        .isDialog(true)
                        .setDate(instance)
                        .build()
                        .show();
            } else if (bean.fieldBean.type == FieldType.TYPE10.getType()) {
                skipActivity(SelectUserActivity.class, REQUEST_SELECT_USER);
            } else if (bean.fieldBean.type == FieldType.TYPE4.getType()) {
                final PutStorageInputBean finalBean = bean;
                // The options for a TYPE4 field are a JSON array of strings in select_content.
                final List<String> list = JSONArray.parseArray(bean.fieldBean.select_content).toJavaList(String.class);
                DialogManager.getInstance().showActionSheet(this, new ActionSheetDialog.Options().setItems(list).setDialogActionClickListener(new ActionSheetDialog.OnDialogActionClickListener() {
                    @Override
                    public boolean onDialogActionItemClickListener(int position) {
                        if (position != ActionSheetDialog.CANCEL) {
                            finalBean.inputValue = list.get(position);
                            adapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                }));
            }
        } else if (getString(R.string.text0043).equals(bean.labelStr)) {
            if (view.getId() == R.id.item_layout || view.getId() == R.id.layout_right) {
                final List<String> list = new ArrayList<>();
                for (PurityBean purityBean : mPurityList) {
                    // The list is built in the same order as mPurityList, so the chosen position
                    // indexes mPurityList directly. The text uses the same name-plus-abbreviation
                    // form that discern matches.
                    list.add(purityBean.name + purityBean.abb);
                }
                DialogManager.getInstance().showActionSheet(this, new ActionSheetDialog.Options().setItems(list).setDialogActionClickListener(new ActionSheetDialog.OnDialogActionClickListener() {
                    @Override
                    public boolean onDialogActionItemClickListener(int position) {
                        if (position != ActionSheetDialog.CANCEL) {
                            getMenuItem(getString(R.string.text0043)).inputValue = list.get(position);
                            PutStorage3Activity.this.adapter.notifyDataSetChanged();
                            selectPurityBean = mPurityList.get(position);
                        }
                        return true;
                    }
                }));
            }
        } else if (getString(R.string.text0115).equals(bean.labelStr)) {
            if (view.getId() == R.id.item_layout || view.getId() == R.id.layout_right) {
                final List<String> list = new ArrayList<>();
                for (ChemClassBean classBean : mClassList) {
                    list.add(classBean.name);
                }
                DialogManager.getInstance().showActionSheet(this, new ActionSheetDialog.Options().setItems(list).setDialogActionClickListener(new ActionSheetDialog.OnDialogActionClickListener() {
                    @Override
                    public boolean onDialogActionItemClickListener(int position) {
                        if (position != ActionSheetDialog.CANCEL) {
                            // Unlike purity, the class row's text is written by updateChemClass,
                            // which also adds the class to the chemical row's bottom label.
                            PutStorage3Activity.this.adapter.notifyDataSetChanged();
                            selectClassBean = mClassList.get(position);
                            updateChemName();
                            updateChemClass();
                        }
                        return true;
                    }
                }));
            }
        } else if (getString(R.string.text0042).equals(bean.labelStr)) {
            skipActivity(SelectChemActivity.class, REQUEST_SELECT_CHEM);
        } else if (getString(R.string.text0044).equals(bean.labelStr)) {
            if (view.getId() == R.id.layout_right) {
                final List<String> list = mUnitList;
                DialogManager.getInstance().showActionSheet(this, new ActionSheetDialog.Options().setItems(list).setDialogActionClickListener(new ActionSheetDialog.OnDialogActionClickListener() {
                    @Override
                    public boolean onDialogActionItemClickListener(int position) {
                        if (position != ActionSheetDialog.CANCEL) {
                            String unit = mUnitList.get(position);
                            PutStorageInputBean inputBean = getMenuItem(getString(R.string.text0044));
                            inputBean.unitValue = unit;
                            PutStorage3Activity.this.adapter.notifyDataSetChanged();
                            selectUnit = unit;
                        }
                        return true;
                    }
                }));
            }
        }
    }

    /**
     * Returns the first row whose label equals the given text, or null when none matches.
     */
    private PutStorageInputBean getMenuItem(String label) {
        for (PutStorageInputBean bean : mMenu) {
            if (label.equals(bean.labelStr)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Looks up a dynamic row by its server field key. It returns null when the department's form
     * has no such field.
     */
    private PutStorageInputBean getMenuItemByFkey(String fkey) {
        for (PutStorageInputBean bean : mMenu) {
            if (bean.fieldBean != null && fkey.equals(bean.fieldBean.fkey)) {
                return bean;
            }
        }
        return null;
    }

    @Override
    public void onInputTextWatcherListener(View view, PutStorageInputBean inputBean, String text) {
    }

    /**
     * Class is matched by numeric id. When the chemical names a class that is not in mClassList,
     * the previous selectClassBean is kept.
     */
    private synchronized void selectChem(ChemBean chemBean) {
        selectChemBean = chemBean;
        if (chemBean.chemClass != null) {
            for (ChemClassBean classBean : mClassList) {
                if (classBean.id.longValue() == chemBean.chemClass.id.longValue()) {
                    selectClassBean = classBean;
                    break;
                }
            }
            updateChemClass();
        }
        updateChemName();
        adapter.notifyDataSetChanged();
    }

    /**
     * When queryType is 3, English names are used for the comparison below and Chinese names
     * otherwise. The row value itself is always the first name's Chinese text.
     */
    private void updateChemName() {
        if (selectChemBean == null) {
            return;
        }
        ChemBean chemBean = selectChemBean;

        PutStorageInputBean inputBean = getMenuItem(getString(R.string.text0042));

        List<ChemNameBean> names = chemBean.names;
        if (names == null) {
            names = new ArrayList<>();
        }

        Integer queryType = chemBean.queryType;
        String cn = getChemName(queryType, names.size() > 0 ? names.get(0) : null);
        String hitName = "";
        // Any exception here, such as a null hitName, leaves hitName empty.
        try {
            if (chemBean != null) {
                if (chemBean.queryType == 3) {
                    hitName = chemBean.hitName.en;
                } else {
                    hitName = chemBean.hitName.cn;
                }
            }
        } catch (Exception e) {
        }
        // When the first name is not the matched name, the second name is shown instead, or "" if
        // there is none. Example: names [A, B] with hit name A shows A, and with hit name C shows
        // B.
        if (!cn.equals(hitName)) {
            hitName = getChemName(chemBean.queryType, names.size() > 1 ? names.get(1) : null);
        }

        StringBuilder bottomLabel = new StringBuilder();
        // Missing values are shown as "-".
        bottomLabel.append(getString(R.string.text0072)).append(TextUtils.isEmpty(hitName) ? "-" : hitName).append("\r\n");
        bottomLabel.append(getString(R.string.text0073)).append(!TextUtils.isEmpty(chemBean.cas) ? chemBean.cas : "-").append("  ");
        bottomLabel.append(getString(R.string.text0074)).append(selectClassBean != null ? selectClassBean.name : "-");

        inputBean.inputValue = names.size() > 0 ? names.get(0).cn : "";
        inputBean.bottomLabel = bottomLabel.toString();
    }

    private void updateChemClass() {
        PutStorageInputBean bean = getMenuItem(getString(R.string.text0115));
        bean.inputValue = selectClassBean == null ? "" : selectClassBean.name;
    }

    private synchronized void setuser(PersonBean person) {

        for (PutStorageInputBean inputBean : mMenu) {
            // Sets every TYPE10 field to the same chosen person.
            if (inputBean.fieldBean != null && inputBean.fieldBean.type == FieldType.TYPE10.getType()) {
                inputBean.inputValue = person.niceName;
                inputBean.saveObject = person;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the English name when type is 3, otherwise the Chinese name. A null type or bean
     * gives "".
     */
    private String getChemName(Integer type, ChemNameBean nameBean) {
        String name = "";
        if (type != null && nameBean != null) {
            if (type == 3) {
                name = nameBean.en;
            } else {
                name = nameBean.cn;
            }
        }
        return name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing. A chemical chosen here also requests a suggested
        // location, as in the speech path.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_CHEM) {
                // 选择化学品
                ChemBean chemBean = data.getParcelableExtra("data");
                if (chemBean != null) {
                    selectChem(chemBean);
                    recommendHttp(chemBean.id);
                }
            } else if (requestCode == REQUEST_SELECT_USER) {
                PersonBean personBean = data.getParcelableExtra("data");
                if (personBean != null) {
                    setuser(personBean);
                }
            }
        }
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_put_storage3;
    }
}
