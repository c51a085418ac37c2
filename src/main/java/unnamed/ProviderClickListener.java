/*
 * Sends list item clicks to the fragment's provider handler, passing itself as the ProviderSource,
 * whose isSpinner reports false for this list-click path. Apart from the fragment, the
 * constructors keep nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

public class ProviderClickListener implements AdapterView.OnItemClickListener, ProviderSource {

  final TVProviderFragment fragment;
  public ProviderClickListener(TVProviderFragment fragment) {
    this.fragment = fragment;
  }
  public ProviderClickListener(TVProviderFragment fragment, TroubleshootClickListener troubleshootClickListener) {
    this(fragment);
  }
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    fragment.handleProviderSelected(parent, position, this);
  }
  @Override
  public boolean isSpinner() {
    return false;
  }
}
