/*
 * Holds a map of keys to string lists, set once when constructed.
 */
package com.belveren.enotes.CM;

import java.util.List;
import java.util.Map;

public class YamlMap {
   private final Map<String, List<String>> map;

   YamlMap (Map<String, List<String>> map) {
      this.map = map;
   }
}
