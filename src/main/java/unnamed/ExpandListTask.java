/*
 * The first list-expansion pass, posted by updateListLayout 50 ms after it sets a rough height. It
 * always starts at pass 0 and leaves the destroyed check to expandListPass.
 */
package unnamed;

import android.widget.ListView;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

final class ExpandListTask implements Runnable {
	final AbstractActivity activity;
	final ListView listView;

	ExpandListTask(AbstractActivity activity, ListView lv) {
		this.activity = activity;
		this.listView = lv;
	}

	@Override
	public void run() {
		try {
			TeamListHelper.expandListPass(this.activity, this.listView, 0);
		}
		catch(Throwable t) {
			LoggingBase.getStaticLogger(TeamListHelper.class).log(Level.SEVERE, "problem: ", t);
		}
	}
}
