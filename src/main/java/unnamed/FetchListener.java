/*
 * Callbacks for when a fetch starts and when it concludes with its GameRequest.
 */
package unnamed;

public interface FetchListener
{
	void onStartFetch();
	void onConcludeFetch(GameRequest request);
}
