/*
 * Callback for a picker's OK, carrying the result string, and for cancel.
 */
package com.obnovan.wzt.patient.custom.view.picker;

public interface OnPickerChangeListener
{
  public void OnPickerOk(String str);

  public void OnPickerCancel();
}
