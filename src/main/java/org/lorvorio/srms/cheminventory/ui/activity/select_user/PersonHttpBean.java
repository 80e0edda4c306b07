/*
 * Search reply page: a total count plus person rows, possibly null.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_user;

import java.util.List;

public class PersonHttpBean {

    public Long total;
    public List<PersonBean> rows;
}
