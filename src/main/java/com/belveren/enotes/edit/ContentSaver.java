/*
 * Renders the editor's current text into the live preview web view, and does nothing while the
 * preview is hidden.
 */
package com.belveren.enotes.edit;

import android.text.Editable;

import com.belveren.enotes.compat.RenderContext;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.Utils;

public class ContentSaver {

  EditController host;

  ContentSaver(EditController host) {
    this.host = host;
  }

  // updates the live preview without writing to file;
  public void updatePreview() {

    if (host.getEditActivity().isLivePreviewVisible()) {

      Editable e = host.getEditor().getText();
      String txt = "";
      // A null Editable renders as empty text; when isAvailable is false, text over 3600
      // characters is swapped for the Utils.getPremiumHtml page before rendering.
      if (e != null) txt = e.toString();
      // limit content when too large;

      if (!AppPreferences.getInstance().isAvailable() && txt.length() > 3600) txt = Utils.getPremiumHtml();
      // A new render context is built on each call, so no render settings carry over between
      // refreshes.
      RenderContext renderContext = new RenderContext();
      renderContext.setBaseDirectory(host.getName(), host.getPath());
      renderContext.setCommonmarkText(txt);
      host.getEditActivity().livePreviewWeb.openPageDefault(renderContext);
    }
  }

}
