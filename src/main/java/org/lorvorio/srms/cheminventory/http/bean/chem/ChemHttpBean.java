/*
 * Wraps one page of chemical search results together with the overall match count.
 */
package org.lorvorio.srms.cheminventory.http.bean.chem;

import java.util.List;

/**
 * Chem Http响应数据结构
 */
public class ChemHttpBean {

    /**
     * 查询总量
     */
    public Long total;

    public List<ChemBean> rows;
}
