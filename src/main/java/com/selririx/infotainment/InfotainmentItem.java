/*
 * Holds one category tile's data: title, state-list icon, url, category key and an unseen-clip
 * count that can change after construction. The adapter shows the title and icon, shows the count
 * as a badge when it is positive, and passes the category key on selection.
 */
package com.selririx.infotainment;

import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public final class InfotainmentItem
{
  private String        title;

  private StateListDrawable icon      = null;
  private String        url;
  private String        category;
  private ArrayList<String> tags      = null;

  public final String getTitle()
  {
    return title;
  }

  public final StateListDrawable getIcon()
  {
    return icon;
  }

  public final String getUrl()
  {
    return url;
  }

  public final String getCategory()
  {
    return category;
  }

  /**
   * The drawable parameter becomes the icon and tags starts null; unseenCount keeps its default of
   * 0 until setUnseenCount is called.
   */
  public InfotainmentItem(String title, int order, StateListDrawable id, String url, String category)
  {
    this.title = title;
    this.order = order;
    this.tags = null;
    this.icon = id;
    this.url = url;
    this.category = category;
  }

  private int order = 0;
  private int unseenCount;

  public final int getUnseenCount()
  {
    return unseenCount;
  }

  public final void setUnseenCount(int unseenCount)
  {
    this.unseenCount = unseenCount;
  }
}
