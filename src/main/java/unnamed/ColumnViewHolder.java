/*
 * Looks up and holds the child views of one column layout: the row list, the title, the live-count
 * indicator and the two edge labels. It configures the edge labels either as clickable arrows or
 * as fading "Earlier"/"Later" text. Owners attach click handlers through the two setter methods.
 */
package unnamed;

import android.content.Context;
import android.graphics.Shader;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavan.gtv.view.HorizColumnScroll;
import com.zalsavan.gtv.view.ListViewDpad;

import java.util.Date;
import java.util.logging.Level;

// stores the row views (down the column)
public class ColumnViewHolder {

	/**
	 * The column's identifier, shown in toString.
	 */
	public Integer id;

	public ListViewDpad list;

	public Date lastUpdated;

	public TextView title;

	public TextView liveCount;
	public TextView liveCountBg;
	public RelativeLayout liveIndicLayout;

	public TextView leftArrow;
	public TextView rightArrow;

	/**
	 * The InvalidateRunnable argument is accepted but not stored.
	 */
	public ColumnViewHolder(Integer id, View columnLayout, boolean hasArrows,
			Context context, InvalidateRunnable invalidate) {
		this(id, columnLayout, hasArrows, context);
	}

	private ColumnViewHolder(Integer id, View columnLayout, boolean hasArrows,
			Context context) {
		super();
		this.id = id;
		// The list is tagged with its holder, so code holding only the list view can get back to
		// this holder.
		list = (ListViewDpad) columnLayout.findViewById(ViewIds.earlier);
		list.setTag(this);
		title = (TextView) columnLayout.findViewById(ViewIds.list1_title);
		liveIndicLayout = (RelativeLayout) columnLayout
				.findViewById(ViewIds.live_indic_layout);
		liveCount = (TextView) columnLayout.findViewById(ViewIds.live_count);
		liveCountBg = (TextView) columnLayout.findViewById(ViewIds.live_count_bg);
		// The live-count background starts hidden whatever the layout declares.
		liveCountBg.setVisibility(View.INVISIBLE);
		leftArrow = (TextView) columnLayout.findViewById(ViewIds.left_arrow);
		// Arrow mode shows "<" in medium text. Otherwise the label reads "Earlier" and is painted
		// with a fade shader sized to the view's current height.
		if (hasArrows) {
			leftArrow.setText("<");
			try {
				leftArrow.setTextAppearance(context,
						android.R.style.TextAppearance_Medium);
			} catch (Throwable t) {
				// A failure to apply the style is logged, and construction carries on with the
				// default text look.
				LoggingBase.getStaticLogger(getClass()).log(Level.SEVERE,"problem: ", t);
			}
		} else {
			leftArrow.setText("Earlier");
			int availableScrollHeight = leftArrow.getHeight();
			Shader shader = HorizColumnScroll
					.getLeftFadeShader(availableScrollHeight);
			leftArrow.getPaint().setShader(shader);
		}
		rightArrow = (TextView) columnLayout.findViewById(ViewIds.right_arrow);
		if (hasArrows) {
			rightArrow.setText(">");
			try {
				rightArrow.setTextAppearance(context,
						android.R.style.TextAppearance_Medium);
			} catch (Throwable t) {
				LoggingBase.getStaticLogger(getClass()).log(Level.SEVERE,"problem: ", t);
			}
		} else {
			rightArrow.setText("Later");
			int availableScrollHeight = rightArrow.getHeight();
			Shader shader = HorizColumnScroll
					.getRightFadeShader(availableScrollHeight);
			rightArrow.getPaint().setShader(shader);
		}
	}

	@Override
	public String toString() {
		// For example, "holder for: 3, News" when a title is set, or just "holder for: 3"
		// otherwise.
		String s = "holder for: " + id;
		if ((title != null) && (title.getText() != null)) {
			s += ", " + title.getText().toString();
		}
		return s;
	}

	public void setRightArrowListener(View.OnClickListener listener) {
		rightArrow.setOnClickListener(listener);
	}

	public void setLeftArrowListener(View.OnClickListener listener) {
		leftArrow.setOnClickListener(listener);
	}
}
