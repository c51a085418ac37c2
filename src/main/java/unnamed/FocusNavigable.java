/*
 * Lets a view group report its focus bounds and take neighbouring focus links.
 */
package unnamed;

public interface FocusNavigable {

	public boolean isRendered();
	public int getFirstViewId();
	public int getLastViewId();
	public void setNextFocusUpId(int viewId);
	public void setNextFocusDownId(int viewId);
}
