/*
 * Lists the highlight media items of the activity's current game as rows in a ListView.
 * onCreateView inflates the layout, and setupComponents binds a HighlightAdapter over the
 * inherited buttons list. onResume goes through doRefresh and refreshFrag to
 * renderWatchHighlightsOnline, which rebuilds buttons from the game's highlights, and the adapter
 * is then notified. Row heights come from getCellHeight, which scales a cached thumbnail bitmap to
 * the list width. calcListHeight sums these heights, and confirmListSize applies the sum to the
 * list's layout params.
 */
package com.zalsavan.gtv.activity.game_page;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.HighlightClickListener;
import unnamed.HighlightLayoutListener;
import unnamed.HighlightAdapter;
import unnamed.GameListAdapter;
import unnamed.MediaItem;
import unnamed.TeamListHelper;

public class HighlightsFragment extends AbstractTvFragment {

    private View parent;
    public ListView buttonListView;
    private HighlightAdapter button_adaptor;
    private boolean isRefreshed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = null;
        if (container == null)
            return ret;

        try {
            ret = inflater.inflate(LayoutResources.game_page_highlights_frag, container, false);
            if (null == ret)
                return null;
            // Unlike a missing container, a missing activity discards the inflated view and
            // returns null.
            GamePageActivity activity = getFragsActivity();
            if (activity == null)
                return null;

            ret.setId(activity.nextId());
            setupComponents(ret, activity);

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "cannot handle: ", t);
        }

        return ret;
    }

    protected void setupComponents(View view, AbstractActivity activity) {
        this.parent = view;
        buttonListView = (ListView) view.findViewById(ViewIds.highlights_list);

        // On large no-touch devices, moving focus right from the list goes to the view with id
        // list.
        if (activity.getApp().isLargeNoTouchDevice2()) {
            buttonListView.setNextFocusRightId(ViewIds.list);
        }

        button_adaptor = new HighlightAdapter(this, getFragsActivity(), buttons);
        buttonListView.setAdapter(button_adaptor);
        buttonListView.setOnItemClickListener(new HighlightClickListener(this));

        // The global-layout listener is registered only on API 11 and later.
        if (Build.VERSION.SDK_INT >= 11) {
            ViewTreeObserver vto = buttonListView.getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(new HighlightLayoutListener(this));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getLogger().info("refreshing from resume");
        doRefresh(false);
    }

    @Override
    public void doRefresh(boolean forceRefresh) {
        // Refreshing needs both the activity and the service; otherwise the call is ignored.
        if (getFragsActivity() != null && getService() != null) {
            refreshFrag();
        }
    }

    protected void refreshFrag() {

        try {
            renderWatchHighlightsOnline();
            GamePageActivity activity = getFragsActivity();
            if (activity != null) {
                // The list layout is updated before the adapter is notified, so the rows are
                // redrawn against the updated layout.
                TeamListHelper.updateListLayout(activity, this.buttonListView);
                this.button_adaptor.notifyDataSetChanged();
                if (!isRefreshed)
                    isRefreshed = true;
            }

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    public final void confirmListSize() {
        ViewGroup.LayoutParams layoutParams = this.buttonListView.getLayoutParams();
        if (layoutParams != null) {
            int oldHeight = layoutParams.height;
            // The list gets a fixed height computed from its rows. Layout is requested on the list
            // and the parent only when that height changed.
            layoutParams.height = this.calcListHeight(this.buttons);
            if (oldHeight != layoutParams.height) {
                this.buttonListView.requestLayout();
                this.parent.requestLayout();
            }
        }
    }

    public void renderWatchHighlightsOnline() {

        try {
            if (getFragsActivity() != null) {
                // buttons is cleared first, so a refresh replaces the rows rather than adding to
                // them. With no game, the list stays empty.
                buttons.clear();
                if (getGame() != null) {
                    for (MediaItem mediaItem : getGame().getHighlights()) {
                        putButton(ButtonData.BUTTON_TYPE.HIGHLIGHT, mediaItem);
                    }
                }

            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }

    public final int getCellHeight(int position) {

        // Rows without a thumbnail, or without a cached bitmap for it, keep the automatic height.
        int ret = getAutoCellHeight();
        ButtonData button = buttons.get(position);

        MediaItem data = (MediaItem) button.getData();
        String url = data.getThumbnail();
        String highUrl = url;
        if (null != url) {
            GamePageActivity activity = getFragsActivity();
            if (activity == null)
                return ret;

            // look for a cached image whose key names this thumbnail
            Set<String> keys = activity.isToastCooldownOver().snapshot().keySet();
            for (String key : keys) {
                String[] split = GameListAdapter.SIZE_PATTERN.split(key);
                if (split.length > 1) {
                    String imgName = split[1];
                    if (highUrl.equals(imgName)) {
                        highUrl = key;
                    }
                }
            }

            Bitmap theBitmap = (Bitmap) activity.isToastCooldownOver().get(highUrl);
            if (theBitmap != null) {
                int bHeight = theBitmap.getHeight();
                int bWidth = theBitmap.getWidth();

                // The bitmap's aspect ratio is kept at the cell width. Example: a 320x180 bitmap
                // in a 640-wide list gives 180*640/320 = 360.
                if (bHeight != 0 && bWidth != 0) {
                    // bHeight / bWidth == ret / cellWidth
                    ret = (int)((float) bHeight * getCellWidth() / bWidth);
                    if (ret == 0)
                        ret = getAutoCellHeight();
                }
            }
        }

        return ret;
    }

    private int getAutoCellHeight() {
        // Three quarters of the cell width, so 200 gives 150. The 150 fallback covers a width of
        // 1, where the product truncates to 0.
        int ret = (int)(getCellWidth() * 0.75f);
        if (0 == ret) {
            ret = 150;
        }
        return ret;
    }

    private int getCellWidth() {
        // Before measurement the width is 0, so 200 is used, which keeps the height computations
        // non-zero.
        int ret = buttonListView.getMeasuredWidth();
        if (0 == ret) {
            ret = 200;
        }
        return ret;
    }

    @Override
    public GamePageActivity getFragsActivity() {
        return (GamePageActivity)getActivity();
    }

    @Override
    public GameData getGame() {
        GamePageActivity activity = getFragsActivity();
        return activity == null ? null : activity.getGameDataValue();
    }

    public int calcListHeight(List<ButtonData> buttons) {
        int totalHeight = 0;

        try {
            // A divider is added after every row and the last one is removed, so dividers count
            // only between rows. Example: rows 100, 120 and 90 with divider 2 give 316 - 2 = 314;
            // an empty list gives 0.
            int divider = ((ListView) buttonListView).getDividerHeight();
            for (int i = 0; i < buttons.size(); i++) {
                totalHeight += getCellHeight(i) + divider;
            }
            if (totalHeight > 0) {
                totalHeight -= divider;
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }

        return totalHeight;
    }

    @Override
    public void setNextFocusDownId(int id) {
        // Focus-down is set on the whole fragment view, while focus-up in setNextFocusUpId is set
        // on the list alone.
        if (parent == null)
            getLogger().severe("cannot set focus id because of null view");
        else
            parent.setNextFocusDownId(id);
    }

    @Override
    public void setNextFocusUpId(int id) {
        if (this.buttonListView == null)
            getLogger().severe("cannot set focus id because of null view");
        else
            this.buttonListView.setNextFocusUpId(id);
    }

    @Override
    public int getFirstViewId() {
        // Returns -1 before the view exists; otherwise the list is both the first and last
        // focusable view.
        if (this.buttonListView == null) {
            getLogger().severe("cannot set focus id because of null view");
            return -1;
        }
        return this.buttonListView.getId();
    }

    @Override
    public int getLastViewId() {
        if (this.buttonListView == null) {
            getLogger().severe("cannot set focus id because of null view");
            return -1;
        }
        return this.buttonListView.getId();
    }

    @Override
    public boolean isRendered() {
        // True when the number of buttons equals the number of child views the ListView currently
        // holds.
        return this.buttons.size() == this.buttonListView.getChildCount();
    }
}
