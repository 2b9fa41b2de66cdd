package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;

public final class AppBarPart {
  /**
   * I accept a string related to an html page's appbar property, determine
   * if it is defined, and if so, pass it to a callback.
   */

  private final YamlMap yamlMap;
  private final AppBarCallback callback;

  public final void dispatchAppbar() {
    if (yamlMap.hasItems("appbar"))
      this.callback.accept( yamlMap.getFirstItem("appbar"));
  }

  public AppBarPart(YamlMap yamlMap, AppBarCallback callback) {
    super();
    this.yamlMap = yamlMap;
    this.callback = callback;
  }

  public interface AppBarCallback {
    void accept(String appbar);
  }
}
