/*
 * Pairs a label with display text, and because value is a CharSequence it can hold styled text as
 * well as plain strings.
 */
package org.lorvorio.srms.cheminventory.http.bean.chem;

public class KeyValieBean {

    public String key;
    public CharSequence value;

    public KeyValieBean(String key, CharSequence value) {
        this.key = key;
        this.value = value;
    }
}
