/*
 * Carries one purity entry as a display name and an abbreviation.
 */
package org.lorvorio.srms.cheminventory.http.bean;

public class PurityBean {

    public String name;

    public String abb;
}
