/*
 * Attaches a ViewTagValue to a view under the shared TAG_ID key.
 */
package app.view;

import android.view.View;

public final class ViewTagsKt {
  public static final void setTagId(View view, ViewTagValue value) {
    view.setTag(ViewTagIds.TAG_ID, value);
  }
}
