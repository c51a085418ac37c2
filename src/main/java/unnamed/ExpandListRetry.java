/*
 * A later list-expansion pass that carries its pass number and is posted by expandListPass itself.
 * It skips the pass once the activity is destroyed and logs failures under TeamListHelper's
 * logger.
 */
package unnamed;

import android.widget.ListView;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

final class ExpandListRetry implements Runnable {
	final AbstractActivity activity;
	final ListView listView;
	final int loopCount;

	ExpandListRetry(AbstractActivity activity, ListView lv, int loopCount) {
		this.activity = activity;
		this.listView = lv;
		this.loopCount = loopCount;
	}

	@Override
	public void run() {
		try {
			if(!activity.isDestroyed()) {
				TeamListHelper.expandListPass(this.activity, this.listView, this.loopCount);
			}
		}
		catch(Throwable t) {
			LoggingBase.getStaticLogger(TeamListHelper.class).log(Level.SEVERE, "problem: ", t);
		}
	}
}
