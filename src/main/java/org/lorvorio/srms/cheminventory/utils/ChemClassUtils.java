/*
 * Turns an unordered list of reagent classes into a display order in which each root class is
 * followed by all of its descendants, and each copied entry is named with its direct parent's name
 * as a prefix.
 */
package org.lorvorio.srms.cheminventory.utils;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.cheminventory.http.bean.chem.ChemClassBean;

/**
 * 试剂分类返回的数组无序解析成有序
 */
public class ChemClassUtils {
    public static List<ChemClassBean> parseClassList(List<ChemClassBean> classes) {
        // 计算出所有根节点
        List<ChemClassBean> rootList = new ArrayList<>();
        for (ChemClassBean classBean : classes) {
            // A parentId of 0 marks a root; classes whose chain of parents never reaches such a
            // root are left out of the result.
            if (classBean.parentId.intValue() == 0) {
                rootList.add(classBean);
            }
        }

        // 每个根节点后紧跟其全部子节点，得到排序后的数据
        List<ChemClassBean> orderedClass = new ArrayList<>();
        for (ChemClassBean classBean : rootList) {
            orderedClass.add(classBean);

            List<ChemClassBean> childrenClass = children(classes, classBean);
            if (childrenClass != null) {
                orderedClass.addAll(childrenClass);
            }
        }

        List<ChemClassBean> parsedClasses = new ArrayList<>();
        for (ChemClassBean classBean : orderedClass) {
            // Copies are renamed so the beans in the input list keep their names. Because parent()
            // reads those original names, for A (id 1), B (parent 1) and C (parent B) the names
            // come out as A, A-B and B-C.
            ChemClassBean cloneBean = new ChemClassBean(classBean);
            parsedClasses.add(cloneBean);

            ChemClassBean parentBean = parent(classes, classBean);
            if (parentBean != null) {
                cloneBean.name = String.format("%s-%s", parentBean.name, classBean.name);
            }
        }

        return parsedClasses;
    }

    /**
     * 从根节点计算出此节点的子节点
     */
    private static List<ChemClassBean> children(List<ChemClassBean> classes, ChemClassBean rootClass) {
        // Depth-first: each direct child, in input order, is immediately followed by its whole
        // subtree.
        List<ChemClassBean> children = new ArrayList<>();

        for (ChemClassBean classBean : classes) {
            if (classBean.parentId.longValue() != rootClass.id.longValue()) {
                continue;
            }

            children.add(classBean);

            List<ChemClassBean> childrenClass = children(classes, classBean);
            if (childrenClass != null) {
                children.addAll(childrenClass);
            }
        }

        return children;
    }

    /**
     * 计算父节点
     */
    private static ChemClassBean parent(List<ChemClassBean> classes, ChemClassBean node) {
        for (ChemClassBean classBean : classes) {
            if (node.parentId.longValue() != classBean.id.longValue()) {
                continue;
            }

            return classBean;
        }

        return null;
    }
}
