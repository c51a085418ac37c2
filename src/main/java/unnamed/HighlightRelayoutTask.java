/*
 * Compares the highlight list's measured height with the height the fragment computes from its
 * buttons. It asks the fragment to confirm the list size only when the two differ.
 */
package unnamed;

import java.util.logging.Level;

class HighlightRelayoutTask implements Runnable {
	/**
	 * The listener is kept only to reach its fragment, whose list, buttons and logger are all read
	 * through it.
	 */
	final HighlightLayoutListener layoutListener;
	
	HighlightRelayoutTask(HighlightLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}
	
	@Override
	public void run() {
		try {
			// re-layout when the measured list height differs from the computed one
			int predictedHeight = layoutListener.fragment.calcListHeight(layoutListener.fragment.buttons);
			int listHeight = layoutListener.fragment.buttonListView.getMeasuredHeight();

			// Equal heights mean nothing is done. A mismatch, for example a measured 300 against a
			// computed 420, logs "300/420" and calls confirmListSize.
			if (predictedHeight != listHeight) {
				layoutListener.fragment.getLogger().info("handler asking for re-layout, highlight list height current/target: " + listHeight + "/" + predictedHeight);
				layoutListener.fragment.confirmListSize();
			}
		} catch (Throwable e) {
			layoutListener.fragment.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}
}
