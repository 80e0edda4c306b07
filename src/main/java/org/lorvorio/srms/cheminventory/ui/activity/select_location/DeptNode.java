/*
 * Expandable department tree node holding its level, bean and child list; getChildNode returns the
 * stored children list itself, and the node starts collapsed.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_location;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * 部门树节点（第 1-5 级），可展开，初始为收起状态
 */
public class DeptNode extends BaseExpandNode {
    private int level;
    public DeptBean bean;
    public List<BaseNode> children;

    /**
     * level is stored as given, with no range check.
     */
    public DeptNode(int level, DeptHttpBean bean, List<BaseNode> children) {
        this.level = level;
        this.bean = bean;
        this.children = children;
        setExpanded(false);
    }

    public int getLevel() {
        return level;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        return children;
    }
}
