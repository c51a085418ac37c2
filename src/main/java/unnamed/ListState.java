/*
 * Holds a list of venues and a flag for whether that list is complete.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListState {
	private List<Venue> items = new ArrayList<Venue>();
	private boolean complete = false;

	public ListState() {
	}

	/**
	 * Copies the items into its own list. By contrast, setItems keeps the caller's list, and
	 * getItems returns the live list.
	 */
	public ListState(List<Venue> items, boolean complete) {
		this.items.addAll(items);
		this.complete = complete;
	}

	public List<Venue> getItems() {
		return this.items;
	}

	public void setItems(List<Venue> items) {
		this.items = items;
	}

	public boolean getComplete() {
		return this.complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
