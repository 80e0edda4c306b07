/*
 * The three kinds of label unit that TemplateDrawHelper.draw dispatches on.
 */
package org.lorvorio.srms.cheminventory.extapi.template;

public enum LabelUnitType {
    TEXT, RECT, QR
}
