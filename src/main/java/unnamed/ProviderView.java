/*
 * Actions of the provider-selection screen, implemented by ProviderPresenter and also expected of
 * the activities that PairTask and ProviderPresenter cast to it.
 */
package unnamed;

import android.widget.ScrollView;

public interface ProviderView {

  void onZipSearch();
  void sendSmsVia(String zipCode);
  boolean canSelectLocation(TvSubscription loc);
  void waitForService();
  void isToastCooldownOver();
  void rebindService();
  void isServiceRequested();
  ScrollView getReferralMessage();
}
