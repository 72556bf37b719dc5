/*
 * Callback told which category's video list task has finished.
 */
package com.selririx.android.phone.util;

public interface InfotainmentListListener {
  public void onListParsed(String category);
}
