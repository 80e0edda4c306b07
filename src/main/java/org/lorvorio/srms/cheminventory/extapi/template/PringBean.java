/*
 * Plain holder of public string fields for one label's printed values.
 */
package org.lorvorio.srms.cheminventory.extapi.template;

public class PringBean {
    public String name;
    public String qr;
    public String code;
    public String createTime;
    public String chemClassName;
    public String address;
}
