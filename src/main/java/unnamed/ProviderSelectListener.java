/*
 * Sends spinner item selections to the fragment's provider handler, passing itself as the
 * ProviderSource with isSpinner true; it is the spinner counterpart of ProviderClickListener.
 * Clearing the selection does nothing, and apart from the fragment the constructors keep nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

public class ProviderSelectListener implements AdapterView.OnItemSelectedListener, ProviderSource {

  final TVProviderFragment fragment;
  public ProviderSelectListener(TVProviderFragment fragment) {
    this.fragment = fragment;
  }
  public ProviderSelectListener(TVProviderFragment fragment, TroubleshootClickListener troubleshootClickListener) {
    this(fragment);
  }
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    fragment.handleProviderSelected(parent, position, this);
  }
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
  @Override
  public boolean isSpinner() {
    return true;
  }
}
