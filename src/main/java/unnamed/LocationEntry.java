/*
 * Pairs a provider id (key) with a display label and a type. toString returns the label so list
 * widgets show the provider name; a null subscription leaves all three fields null.
 */
package unnamed;

public class LocationEntry {
	public String label;
	public String key;
  public String type;  // ctv type of the provider

	public LocationEntry(String provider, String label, String type) {
		this.key = provider;
		this.label = label;
    this.type = type;
	}

  public LocationEntry(TvSubscription loc) {
    if (loc != null) {
      this.key = loc.getProviderId();
      this.label = loc.getProviderName();
      this.type = loc.getCtvType();
    }
  }

  @Override
  public String toString() {
		return label;
	}
}
