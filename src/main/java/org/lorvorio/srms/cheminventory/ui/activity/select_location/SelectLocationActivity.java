/*
 * Shows the department tree so the user can pick a location, and returns the chosen department as
 * a Parcelable result. onInit wires up the search box and the list, then loads the whole tree;
 * each edit in the search box reloads it filtered by the typed name. Replies become FirstNode
 * rows, each with nested DeptNode children built to at most depth five. Dot taps pass up from the
 * inner adapters to onItemChildClick, which reads the department from the view tag.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_location;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;
import org.lorvorio.srms.cheminventory.ui.base.BaseActivity;

public class SelectLocationActivity extends BaseActivity implements OnItemChildClickListener {
    /**
     * Bundle key under which the picked DeptBean is returned.
     */
    public static final String KET_DATA = "data";

    private SelectLocationFirsAdapter adapter;

    /**
     * Backing list shared with the adapter; each reply clears and refills it in place, so the
     * adapter keeps the same list.
     */
    private List<FirstNode> mData = new ArrayList<>();

    // time of the latest tree request; older responses are ignored
    private volatile long recordTime = 0;

    @Override
    protected void onInit(@Nullable Bundle savedInstanceState) {
        showBackBtn();
        setBasicTitle(R.string.text0032);
        ((EditText) v.getView(R.id.edit_search)).addTextChangedListener(watcher);
        adapter = new SelectLocationFirsAdapter(mData);
        v.setRecyclerViewAdapter(R.id.recyclerView, adapter).setRecyclerViewLayoutManager(R.id.recyclerView, new LinearLayoutManager(this));
        adapter.setOnItemChildClickListener(this);
        http("");
    }

    /**
     * 树
     * */
    private void http(String name) {
        Map map = new HashMap();
        // Root requests always send id 0, unlike the child loads in DeptNodeProvider, which send
        // the node key.
        map.put("id", "0");
        map.put("name", name);
        recordTime = System.currentTimeMillis();
        // Each call keeps its own copy. For example, searches at t=100 and t=250 leave recordTime
        // at 250, so the reply to the t=100 search returns early at the check below.
        final long requestTime = recordTime;
        HttpUtils.getHttp().deptTreeList(map)
                .enqueue(new HttpNormalCallback<HttpBean<List<DeptHttpBean>>>(this) {
                    @Override
                    protected void onSuccess(HttpBean<List<DeptHttpBean>> bean) {
                        if (requestTime != recordTime) {
                            return;
                        }
                        // Null data is treated as an empty tree, which clears the list.
                        if (bean.getData() == null) {
                            bean.setData(new ArrayList<>());
                        }
                        List<FirstNode> list = analysisFirstNode(bean.getData());
                        mData.clear();
                        mData.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });

    }


    /**
     * Top-level departments become FirstNode rows whose children start at level 1.
     */
    private List<FirstNode> analysisFirstNode(List<DeptHttpBean> list) {
        List<FirstNode> nodeList = new ArrayList<>();
        for (DeptHttpBean item : list) {
            nodeList.add(new FirstNode(item, analysisDeptNode(item.children, 1)));
        }
        return nodeList;
    }

    /**
     * Same depth-limited recursion as in DeptNodeProvider: levels 1 to 5 make nodes, and a level-6
     * call returns an empty list, so deeper departments are dropped.
     */
    private List<BaseNode> analysisDeptNode(List<DeptHttpBean> list, int level) {
        List<BaseNode> nodeList = new ArrayList<>();
        if (level > 5 || list == null) return nodeList;
        for (DeptHttpBean item : list) {
            nodeList.add(new DeptNode(level, item, analysisDeptNode(item.children, level + 1)));
        }
        return nodeList;
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.activity_select_location;
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // The tag is the DeptBean that DeptNodeProvider.convert sets on the dot view, which
        // SelectLocationNodeAdapter registers for child clicks.
        DeptBean bean = (DeptBean) view.getTag();
        // A new bundle holds only the picked department, under KET_DATA.
        mBundle = new Bundle();
        mBundle.putParcelable(KET_DATA, bean);
        finish(Activity.RESULT_OK);
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Every edit sends a new request with no delay; only the reply to the newest one fills the
        // list.
        @Override
        public void afterTextChanged(Editable s) {
            http(s.toString());
        }
    };
}
