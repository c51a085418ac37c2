/*
 * Callback with a success path taking a string map and an error path taking error text.
 */
package unnamed;

import java.util.Map;

public interface ResultCallback {
  void onResult(Map<String, String> result);
  void onError(String errorText);
}
