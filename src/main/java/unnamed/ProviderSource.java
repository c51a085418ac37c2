package unnamed;

/**
 * The widget a TV provider was picked from: the provider list or the spinner.
 */
public interface ProviderSource {
    boolean isSpinner();
}
