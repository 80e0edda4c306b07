/*
 * Top-level department row, holding its record and the already-built child nodes that getChildNode
 * returns.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_location;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class FirstNode extends BaseNode {
    public DeptBean bean;
    public List<BaseNode> children;

    public FirstNode(DeptBean bean, List<BaseNode> children) {
        this.bean = bean;
        this.children = children;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        return children;
    }
}
