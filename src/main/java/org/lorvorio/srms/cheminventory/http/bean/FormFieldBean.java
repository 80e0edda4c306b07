/*
 * Describes one field of a form template through public wrapper-typed fields, so any value the
 * data leaves out stays null. It has no behaviour, and fkey and f_key are kept as two separate
 * strings.
 */
package org.lorvorio.srms.cheminventory.http.bean;

/**
 * 表单模板字段
 */
public class FormFieldBean {

    public Long id;

    public Integer form_id;

    public String name;

    public String fkey;

    public String f_key;

    public Integer type;

    public Boolean can_empty;

    public Boolean is_print;

    public Boolean is_show;

    public String select_content;

    public Boolean is_show_apv;

    public Integer len_limit;

    public Integer choose_mode;

    public Integer sort;

    public Boolean capitalized_amt;

    public Integer date_type;

    public Boolean auto_calculate_time;

    public Boolean only_photo;
}
