/*
 * Grows a ListView's height to fit all of its rows, and reads and writes a plain text cache file.
 * updateListLayout sets a rough height when the list has not been measured, then posts
 * ExpandListTask after 50 ms. That task calls expandListPass, which measures the rows it can and
 * estimates the rest. While estimates remain and the height has changed, each pass posts an
 * ExpandListRetry 50 ms later with the next pass number, until the height settles or the limit is
 * hit.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

public class TeamListHelper extends LoggingBase {
	public static void updateListLayout(AbstractActivity activity, ListView lv) {
		try {
			if(lv != null) {
				if(lv.getVisibility() == View.GONE) {
					// nothing to expand for a list that is not shown
					return;
				}
				
				ArrayAdapter<?> adapter = (ArrayAdapter<?>) lv.getAdapter();
				
				if(adapter != null) {
					boolean runOnUi = false;
					int count = adapter.getCount();
					// A measured height of 0 means the list has not been laid out yet, so the
					// height comes from the row count alone. That call already notifies the
					// adapter, which is why runOnUi skips the steps below.
					if(lv.getMeasuredHeight() == 0) {
						runOnUi = true;
						setListHeightByRows(lv, count);
					}

					if(activity != null && !activity.isDestroyed()) {
						activity.getHandler().postDelayed(
							new ExpandListTask(activity, lv),
							50);
					}
					if(!runOnUi) {
						if(lv.getChildCount() != count) {
							// this causes the adapter views to get recreated, so only do it when required
							adapter.notifyDataSetChanged();
						}
						else {
							lv.requestLayout();
						}
					}
				}				
			}
		}
		catch(Throwable t) {
			getStaticLogger(TeamListHelper.class).log(Level.SEVERE, "problem: ", t);
		}
	}

	static void expandListPass(AbstractActivity activity, ListView lv, int passCount) {
		if(lv == null) return;

		if(activity == null) return;

		try {
			if(!activity.isDestroyed()) {
				ViewGroup.LayoutParams params = lv.getLayoutParams();

				if(params != null) {
					ListAdapter adapter = lv.getAdapter();
					if(adapter != null) {
						if(adapter.getCount() == 0) {
							params.height = 0;
							lv.requestLayout();
						}
						else {
							int totalHeight = 0;
							int totalWidth = lv.getMeasuredWidth();
							// A width of 0 leaves widthSpec at 0, which is an UNSPECIFIED spec.
							// The height spec of 0 is UNSPECIFIED too, so rows measure at their
							// natural height.
							int widthSpec = 0;

							if (totalWidth > 0) {
								widthSpec = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
							}

							int rollingAverage = 0; // this value will hold the average height of our views
							boolean needIteration = false;
							// Take three items, with rows 0 and 1 measured at 60 and 40 and row 2
							// missing. The total goes to 60 (average 60), then 100 (average 50),
							// then max(52, 50) adds 52 for 152. A divider height of 1 adds 2
							// below, for 154, and the pass is flagged for a retry.
							for (int i = 0; i < adapter.getCount(); i++) {
								View listItem = lv.getChildAt(i);
								if (listItem == null) {
									// the item's height is not known yet, so estimate it and flag another pass
									totalHeight += Math.max(52, rollingAverage);
									needIteration = true;
								}
								else {
									listItem.measure(widthSpec, 0);
									totalHeight += listItem.getMeasuredHeight();
									rollingAverage = totalHeight / (i + 1);
								}
							}

							totalHeight += lv.getDividerHeight() * (adapter.getCount() - 1);

							// When the height already matches, no retry is posted even if some
							// rows were estimated.
							if(params.height != totalHeight) {
								params.height = totalHeight;
								lv.requestLayout();

								// Pass numbers 0 through 10 may each post one retry, so at most 11
								// retries follow the first pass before the list is abandoned.
								if (needIteration) {
									// retry, since some item heights were only estimated
									if (passCount > 10) {
										// limit retry loops
										getStaticLogger(TeamListHelper.class).severe("after 10 loops, abandoning updateListLayout for activity: " + activity.getClass().getSimpleName());
									}
									else {
										passCount++;// increment the count
										// does the adapter view have all of the children?
										if (lv.getChildCount() != adapter.getCount()) {
											if (adapter instanceof ArrayAdapter) {
												((ArrayAdapter) adapter).notifyDataSetChanged();
											}
										}
										activity.getHandler().postDelayed(
											new ExpandListRetry(activity, lv, passCount),
											50);
									}
								}
							}
						}
					}
				}
			}
		}
		catch(Throwable t) {
			getStaticLogger(TeamListHelper.class).log(Level.SEVERE, "problem in listview expansion: ", t);
		}
	}

	/**
	 * Sets the height to the row count times one row height, which is the app's conversion of 52
	 * dp, or 76 px when the list has no context. For example, five rows at 76 px give 380.
	 */
	private static void setListHeightByRows(ListView lv, int count) {
		if(lv == null) return;

		try {
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			if(params != null) {
				int rowHeight = 76;
				Context context = lv.getContext();
				if(context != null) {
					App app = (App) context.getApplicationContext();
					if(app != null) {
						rowHeight = app.dpToPx(52);
					}
				}
				else {
					getStaticLogger(TeamListHelper.class).severe("no context on listview");
				}

				params.height = rowHeight * count;
				ArrayAdapter<?> adapter = (ArrayAdapter<?>) lv.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
				else {
					lv.requestLayout();
				}
			}
		}
		catch(Throwable t) {
			getStaticLogger(TeamListHelper.class).log(Level.SEVERE, "problem setting listview height by calc: ", t);
		}
	}

	/**
	 * Replaces the file's contents with rawData, since FileWriter is opened without append. Null
	 * arguments do nothing, failures are logged as warnings, and the writer is closed in finally.
	 */
	public static void writeCache(File cacheFile, String rawData) {
		if(rawData == null || cacheFile == null) return;

		try {
			BufferedWriter cacheWriter = null;

			try {
				cacheWriter = new BufferedWriter(new FileWriter(cacheFile), 5000);
				cacheWriter.write(rawData);
			} catch (IOException e) {
				getStaticLogger(TeamListHelper.class).warning("Error caching teams: " + e);
			}
			catch(Throwable t) {
				getStaticLogger(TeamListHelper.class).log(Level.WARNING,"Error caching teams: " + t);
			}
			finally {
				try {
					if (cacheWriter != null) {
						cacheWriter.close();
					}
				}
				catch(Throwable t) {
					getStaticLogger(TeamListHelper.class).log(Level.WARNING, "Cannot close team cache writer: ", t);
				}
			}
		}
		catch(Throwable t) {
			getStaticLogger(TeamListHelper.class).log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * Returns the file's lines, each followed by a newline, so text written without a final
	 * newline reads back with one added. A null or missing file, or a read error, gives an empty
	 * string.
	 */
	public static String readCache(File cacheFile) {
		String result = "";
		BufferedReader reader = null;
		try {
			if (cacheFile != null && cacheFile.exists()) {
				StringBuilder builder = new StringBuilder();
				String line = "";
				reader = new BufferedReader(new FileReader(cacheFile));
				while ((line = reader.readLine()) != null) {
					builder.append(line).append('\n');
				}
				result = builder.toString();
			}
			else {
				return "";
			}
		}
		catch(Throwable t) {
			getStaticLogger(TeamListHelper.class).log(Level.WARNING, "Error using cache: " + t);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch(IOException e) {
					getStaticLogger(TeamListHelper.class).log(Level.SEVERE, "Cannot handle: ", e);
				}
			}
		}
		return result;
	}
}
