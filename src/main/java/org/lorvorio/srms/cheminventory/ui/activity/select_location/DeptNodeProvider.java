/*
 * Draws and handles taps for one depth of department rows inside a node tree adapter, with one
 * provider instance for each level. convert shows the title, hides the arrow for leaves, turns the
 * arrow to match the expansion state and sets an indent from the level. It also tags the row's dot
 * view with the bean, so a child click handler can read it. Tapping a non-leaf that has no loaded
 * children fetches its subtree, builds nodes down to depth five and then expands it; any other tap
 * just toggles the row.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_location;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gardevex.baselibrary.ScreenAdapterTools;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.http.HttpNormalCallback;
import org.lorvorio.srms.cheminventory.http.HttpUtils;
import org.lorvorio.srms.cheminventory.http.bean.HttpBean;

public class DeptNodeProvider extends BaseNodeProvider {

    /**
     * Tree depth this provider serves, from 1 to 5; it is also returned as the view type.
     */
    private int level;

    public DeptNodeProvider(int level) {
        this.level = level;
    }

    /**
     * 这里的 type 要和 SelectLocationNodeAdapter 中 addFullSpanNodeProvider 的 type 对应
     */
    @Override
    public int getItemViewType() {
        return level;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        DeptNode node = (DeptNode) baseNode;
        baseViewHolder.setText(R.id.text_deptname, node.bean.title)
                .setGone(R.id.image_arrow, node.bean.isLeaf);
        ((ImageView) baseViewHolder.getView(R.id.image_arrow)).setRotation(node.isExpanded() ? 180 : 0);
        View viewBranching = baseViewHolder.getView(R.id.view_branching);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewBranching.getLayoutParams();
        // Indent grows 30 units per level past the first; level 1 gives 0, which is then raised
        // to 1 pixel.
        layoutParams.width = ScreenAdapterTools.getInstance().loadCustomAttrValue((level - 1) * 30);
        layoutParams.width = layoutParams.width != 0 ? layoutParams.width : 1;
        viewBranching.setLayoutParams(layoutParams);
        baseViewHolder.getView(R.id.view_left_dot).setTag(node.bean);
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, @NotNull BaseNode data, int position) {
        DeptNode deptNode = (DeptNode) data;
        // A tapped node sends a request only while its child list is empty; once a load adds at
        // least one child, later taps only toggle.
        if (!deptNode.bean.isLeaf && deptNode.children.size() == 0) {
            /**
             * 加载子节点
             * */
            Map map = new HashMap();
            // The tapped department's key is sent as the parent id, with an empty name filter.
            map.put("id", deptNode.bean.key + "");
            map.put("name", "");
            HttpUtils.getHttp().deptTreeList(map)
                    .enqueue(new HttpNormalCallback<HttpBean<List<DeptHttpBean>>>(getContext()) {
                        @Override
                        protected void onSuccess(HttpBean<List<DeptHttpBean>> bean) {
                            // New nodes start one level below the tapped node, so a node at level
                            // 2 gets level-3 children. analysisDeptNode adds nothing past level 5,
                            // which matches the five registered providers.
                            deptNode.children.addAll(analysisDeptNode(bean.getData(), deptNode.getLevel() + 1));
                            // Expansion runs after the children are attached, so the adapter has
                            // them to show.
                            getAdapter().expandOrCollapse(position);
                        }
                    }.setShowLoading(true));
        } else {
            getAdapter().expandOrCollapse(position);
        }
    }

    private List<BaseNode> analysisDeptNode(List<DeptHttpBean> list, int level) {
        List<BaseNode> nodeList = new ArrayList<>();
        // A missing list (no data, or a department without a children list) gives no nodes.
        if (level > 5 || list == null) return nodeList;
        for (DeptHttpBean item : list) {
            /**
             * 子节点
             * */
            nodeList.add(new DeptNode(level, item, analysisDeptNode(item.children, level + 1)));
        }
        return nodeList;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_select_location_node;
    }
}
