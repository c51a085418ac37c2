/*
 * Turns a list of ButtonData into the watch-option rows of a game page's TV fragment. getView
 * inflates or reuses a row, keeps its subviews in a RecordViewHolder stored as the row's tag, and
 * calls bindButton. bindButton resets the row, then dispatches on the button type to a binder that
 * sets the texts and attaches a click listener to the holder's dividerView, usually also storing
 * that listener under the click_handler_key tag. The binders read broadcasts, views and the
 * activity from the shared fragment, and the live and record binders ask it to remove their own
 * button when there is nothing to offer.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.game_page.ButtonData;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.GamePageTvFragment;
import com.zalsavan.gtv.activity.nobar.DialogActivity;
import com.zalsavan.gtv.data.OnlineResource;
import com.zalsavan.gtv.data.OnlineResourceCategory;
import com.zalsavan.gtv.view.PlayTriangleView;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TvButtonAdapter extends ArrayAdapter<ButtonData> {
    private final List<ButtonData> buttons;
    /**
     * Package-visible so the click and image listeners can reach the fragment's logger, activity,
     * game and handlers through the adapter.
     */
    final GamePageTvFragment fragment;
    private final int maxButtons;

    public TvButtonAdapter(GamePageTvFragment fragment, Context context, List list) {
        // The same list goes to ArrayAdapter and into buttons, so the position check in getView
        // measures the list this adapter was given.
        super(context, LayoutResources.game_page_button, list);
        this.fragment = fragment;
        this.maxButtons = 20;
        this.buttons = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View buttonView;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is built once; recycled rows reuse the holder already in their tag.
        if (view == null) {
            try {
                buttonView = inflateButton(viewGroup);
            } catch (Throwable th) {
                buttonView = view;
                GamePageTvFragment gamePageTvFragment = this.fragment;
                Level levelSevere = Level.SEVERE;
                gamePageTvFragment.getLogger().log(levelSevere, "Cannot inflate tv button view: ", th);
                return buttonView;
            }
            try {
                buttonView.setOnClickListener(null);
                RecordViewHolder recordViewHolder = new RecordViewHolder();
                recordViewHolder.titleView = (TextView) buttonView.findViewById(ViewIds.label);
                recordViewHolder.subtitleView = (TextView) buttonView.findViewById(ViewIds.descrip);
                recordViewHolder.leftView = buttonView.findViewById(ViewIds.symbols);
                recordViewHolder.contentLayout = (RelativeLayout) buttonView.findViewById(ViewIds.record_circle);
                recordViewHolder.playTriangleView = (PlayTriangleView) buttonView.findViewById(ViewIds.play_triangle);
                recordViewHolder.timeView = (TextView) buttonView.findViewById(ViewIds.section_title);
                recordViewHolder.dividerView = buttonView.findViewById(ViewIds.button_lay);
                recordViewHolder.statusView = (TextView) buttonView.findViewById(ViewIds.fineprint);
                recordViewHolder.imageView = (NetworkListenableImageView) buttonView.findViewById(ViewIds.online_image_button);
                recordViewHolder.rightView = buttonView.findViewById(ViewIds.see_all_link);
                recordViewHolder.selectionView = buttonView.findViewById(ViewIds.section_header_lay);
                // The holder must be stored before any binding, because bindButton, every binder
                // and both image listeners read it back through getTag().
                buttonView.setTag(recordViewHolder);
                // Every inflated row has the same layout id on its dividerView; when an activity
                // is present, that id is replaced with a value from the activity's nextId().
                GamePageActivity fragsActivity = this.fragment.getFragsActivity();
                if (fragsActivity != null) {
                    recordViewHolder.dividerView.setId(fragsActivity.nextId());
                }
                // Pressing right on a D-pad from this view moves focus to the view with id
                // ViewIds.list.
                recordViewHolder.dividerView.setNextFocusRightId(ViewIds.list);
            } catch (Throwable th2) {
                GamePageTvFragment gamePageTvFragment = this.fragment;
                Level levelSevere = Level.SEVERE;
                gamePageTvFragment.getLogger().log(levelSevere, "Cannot inflate tv button view: ", th2);
                return buttonView;
            }
        } else {
            buttonView = view;
        }
        try {
            // Positions past the end of the backing list are not bound, and the row is returned as
            // inflated or as last bound.
            if (position < this.buttons.size()) {
                bindButton(buttonView, getItem(position));
            }
        } catch (Throwable th3) {
            GamePageTvFragment gamePageTvFragment = this.fragment;
            Level levelSevere = Level.SEVERE;
            gamePageTvFragment.getLogger().log(levelSevere, "Cannot inflate tv button view: ", th3);
            return buttonView;
        }
        return buttonView;
    }

    private View inflateButton(ViewGroup viewGroup) {
        // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE. Passing the parent with
        // attachToRoot false gives the row the parent's layout params without adding it, which an
        // AdapterView requires.
        View inflatedView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(LayoutResources.game_page_button, viewGroup, false);
        if (inflatedView == null) {
            return null;
        }
        // The row itself also gets an id from nextId(); with no activity it keeps its layout id.
        GamePageActivity fragsActivity = this.fragment.getFragsActivity();
        if (fragsActivity != null) {
            inflatedView.setId(fragsActivity.nextId());
        }
        return inflatedView;
    }

    /**
     * Any row may be a recycled one that showed another button type, so every optional part is
     * first hidden (8 is View.GONE, 0 is View.VISIBLE) and each case turns back on only what it
     * needs.
     */
    private void bindButton(View view, ButtonData buttonData) {
        RecordViewHolder recordViewHolder = (RecordViewHolder) view.getTag();
        recordViewHolder.leftView.setVisibility(8);
        recordViewHolder.contentLayout.setVisibility(8);
        recordViewHolder.playTriangleView.setVisibility(8);
        recordViewHolder.subtitleView.setVisibility(8);
        recordViewHolder.statusView.setVisibility(8);
        // ButtonData.isVisible controls the timeView and selectionView pair, though the
        // SET_TV_PROVIDER case later hides timeView regardless.
        if (buttonData.isVisible()) {
            recordViewHolder.timeView.setVisibility(0);
            recordViewHolder.selectionView.setVisibility(0);
        } else {
            recordViewHolder.timeView.setVisibility(8);
            recordViewHolder.selectionView.setVisibility(8);
        }
        recordViewHolder.rightView.setVisibility(8);
        // The focus target is set again on every bind, because the row may be a recycled one.
        recordViewHolder.dividerView.setNextFocusRightId(ViewIds.list);
        // All cases except SLING and ONLINE_RESOURCE hide the image view and show dividerView
        // directly; those two leave that pair to bindSlingButton or to the image load listeners.
        switch (buttonData.getType()) {
            case LIVE_TV:
                recordViewHolder.imageView.setVisibility(8);
                recordViewHolder.dividerView.setVisibility(0);
                // bindLiveButton may remove this button from the fragment when nothing is showing
                // now, but the play triangle and leftView are still made visible after it returns.
                bindLiveButton(view);
                recordViewHolder.playTriangleView.setVisibility(0);
                recordViewHolder.leftView.setVisibility(0);
                break;
            case DVR:
                recordViewHolder.imageView.setVisibility(8);
                recordViewHolder.dividerView.setVisibility(0);
                recordViewHolder.contentLayout.setVisibility(0);
                recordViewHolder.leftView.setVisibility(0);
                bindDvrButton(view);
                break;
            case SET_TV_PROVIDER:
                // The provider and listings cases also hide the fragment's webLay, a view outside
                // this row.
                this.fragment.webLay.setVisibility(8);
                recordViewHolder.imageView.setVisibility(8);
                recordViewHolder.dividerView.setVisibility(0);
                bindProviderButton(view);
                recordViewHolder.timeView.setVisibility(8);
                break;
            case TV_LISTINGS:
                recordViewHolder.imageView.setVisibility(8);
                recordViewHolder.dividerView.setVisibility(0);
                this.fragment.webLay.setVisibility(8);
                bindScheduleButton(view);
                break;
            case SLING:
                recordViewHolder.timeView.setText("Watch on Sling");
                bindSlingButton(view);
                break;
            case FIND_LOCAL_BAR:
                recordViewHolder.imageView.setVisibility(8);
                recordViewHolder.dividerView.setVisibility(0);
                recordViewHolder.timeView.setText("Watch Nearby");
                bindLocalBarsButton(view);
                break;
            case ONLINE_RESOURCE:
                bindOnlineButton(view, buttonData);
                break;
            default:
                break;
        }
    }

    /**
     * For the Sling row, the logo is the image's default resource and dividerView is hidden. Both
     * views get the same SlingWatchClickListener, so whichever one is visible takes the click.
     */
    private void bindSlingButton(View view) {
        RecordViewHolder recordViewHolder = (RecordViewHolder) view.getTag();
        recordViewHolder.titleView.setText("View in SlingPlayer app");
        try {
            recordViewHolder.imageView.setVisibility(0);
            recordViewHolder.dividerView.setVisibility(8);
            recordViewHolder.imageView.setDefaultImageResId(DrawableIds.sling_logo);
        } catch (Throwable th) {
            Logger logger = this.fragment.getLogger();
            Level level = Level.SEVERE;
            logger.log(level, "Cannot handle: ", th);
        }
        SlingWatchClickListener clickHandler = new SlingWatchClickListener(this);
        recordViewHolder.dividerView.setOnClickListener(clickHandler);
        recordViewHolder.imageView.setOnClickListener(clickHandler);
        // The listener is also kept on the row under the click_handler_key tag, as most of the
        // other binders do.
        view.setTag(StringResources.click_handler_key, clickHandler);
    }

    private void bindScheduleButton(View view) {
        RecordViewHolder recordViewHolder = (RecordViewHolder) view.getTag();
        recordViewHolder.titleView.setText("See full TV schedule");
        GamePageActivity fragsActivity = this.fragment.getFragsActivity();
        // On a TV layout, the title gets 20 pixels of left padding and gravity 19, which is
        // Gravity.LEFT | Gravity.CENTER_VERTICAL; the live and record binders make the same
        // adjustment.
        if (fragsActivity != null && fragsActivity.getApp().isTvLayout((Activity) fragsActivity)) {
            recordViewHolder.titleView.setPadding(20, 0, 0, 0);
            recordViewHolder.titleView.setGravity(19);
        }
        TvButtonScheduleClickListener clickHandler = new TvButtonScheduleClickListener(this);
        recordViewHolder.dividerView.setOnClickListener(clickHandler);
    }

    /**
     * Builds the schedule HTML for the given broadcasts through the game and shows it in the HTML
     * dialog under the tv_schedule title. It then records a "watch"/"schedule" event labelled
     * away/home, for example "Lions/Bears" for those teams. Both steps need an attached activity.
     */
    void showSchedule(final ArrayList<WatchRecord> broadcasts) {
        String scheduleHtml = this.fragment.getGame().buildScheduleHtml(broadcasts, -1);
        showDialog(getContext().getResources().getString(StringResources.tv_schedule), scheduleHtml);
        String label = this.fragment.getGame().getAwayTeam() + "/" + this.fragment.getGame().getHomeTeam();
        AbstractActivity fragsActivity = this.fragment.getFragsActivity();
        if (fragsActivity != null) {
            fragsActivity.getApp().trackEvent("watch", "schedule", label, this.fragment.getGame().getId());
        }
    }

    /**
     * Opens DialogActivity with the title, the message and an html flag of 1 as extras; with no
     * attached activity, nothing is shown.
     */
    public void showDialog(String str, String str2) {
        AbstractActivity fragsActivity = this.fragment.getFragsActivity();
        if (fragsActivity != null) {
            Intent intent = new Intent(fragsActivity, DialogActivity.class);
            intent.putExtra("title", str);
            intent.putExtra("msg", str2);
            intent.putExtra("html", 1);
            fragsActivity.startActivity(intent);
        }
    }

    /**
     * Record row: picks which broadcasts to offer, sets the title from how many there are and from
     * the layout, and attaches a RecordClickListener over that same list.
     */
    private void bindDvrButton(View view) {
        if (view == null) {
            return;
        }
        RecordViewHolder recordViewHolder = (RecordViewHolder) view.getTag();
        boolean hasLiveButton = false;
        // Scans the fragment's buttons, not this adapter's list, for a live button, and stops at
        // the first match.
        Iterator it = this.fragment.buttons.iterator();
        while (true) {
            if (it.hasNext()) {
                if (((ButtonData) it.next()).getType() == ButtonData.BUTTON_TYPE.LIVE_TV) {
                    hasLiveButton = true;
                    break;
                }
            } else {
                break;
            }
        }
        // Any tag on the fragment's webShowAllLink keeps the see-all link out of this row.
        boolean showAllLinkTagged = this.fragment.webShowAllLink.getTag() != null;
        // When there is a live button, the see-all link moves into this row: rightView is shown
        // with the fragment's see-all listener, and the fragment's own web link is hidden.
        if (hasLiveButton && !showAllLinkTagged) {
            recordViewHolder.rightView.setVisibility(0);
            this.fragment.webShowAllLink.setVisibility(8);
            recordViewHolder.rightView.setOnClickListener(this.fragment.seeAllBroadcastsClickListener);
        }
        // With a live row present, recording is offered for the broadcasts showing now; otherwise
        // it is offered for all filtered broadcasts.
        ArrayList<WatchRecord> showingNowBroadcastsFiltered = hasLiveButton ? this.fragment.getShowingNowBroadcastsFiltered() : this.fragment.getBroadcastsFiltered();
        // With no broadcasts, the DVR button is removed from the fragment, and this bind sets
        // neither a title nor a listener on the row.
        if (showingNowBroadcastsFiltered.size() == 0) {
            this.fragment.getLogger().severe("got to filling dvr button but w/ NO broadcasts");
            this.fragment.removeAny(ButtonData.BUTTON_TYPE.DVR);
            return;
        }
        GamePageActivity fragsActivity = this.fragment.getFragsActivity();
        String string = "";
        Resources resources = view.getResources();
        // For one broadcast named X on a phone layout, the title is "Record on X " with a trailing
        // space. On a TV layout the choose_channel string replaces it, but only when Resources are
        // available.
        if (showingNowBroadcastsFiltered.size() == 1) {
            String displayName = "Record on " + showingNowBroadcastsFiltered.get(0).getDisplayName() + " ";
            if (fragsActivity != null && fragsActivity.getApp().isTvLayout((Activity) fragsActivity)) {
                if (resources != null) {
                    displayName = resources.getString(StringResources.choose_channel);
                }
                recordViewHolder.titleView.setPadding(20, 0, 0, 0);
                recordViewHolder.titleView.setGravity(19);
            }
            recordViewHolder.titleView.setText(displayName);
        } else {
            // Several broadcasts get the ctv_mobile_record_channel text, or choose_channel on a TV
            // layout; without Resources, the title stays "".
            if (resources != null) {
                string = resources.getString(StringResources.ctv_mobile_record_channel);
            }
            if (fragsActivity != null && fragsActivity.getApp().isTvLayout((Activity) fragsActivity)) {
                if (resources != null) {
                    string = resources.getString(StringResources.choose_channel);
                }
                recordViewHolder.titleView.setPadding(20, 0, 0, 0);
                recordViewHolder.titleView.setGravity(19);
            }
            recordViewHolder.titleView.setText(string);
        }
        // The listener keeps the filtered list from bind time, so a click acts on the broadcasts
        // that were offered when the row was drawn.
        RecordClickListener clickHandler = new RecordClickListener(this, showingNowBroadcastsFiltered);
        recordViewHolder.dividerView.setOnClickListener(clickHandler);
        view.setTag(StringResources.click_handler_key, clickHandler);
    }

    /**
     * Local bars row: clicks go to a SportsBarLocationClickListener built on the fragment, which
     * is also stored under click_handler_key.
     */
    private void bindLocalBarsButton(View view) {
        RecordViewHolder recordViewHolder = (RecordViewHolder) view.getTag();
        recordViewHolder.titleView.setText("Local sports bars");
        SportsBarLocationClickListener sportsBarLocationClickListener = new SportsBarLocationClickListener(this.fragment);
        recordViewHolder.dividerView.setOnClickListener(sportsBarLocationClickListener);
        view.setTag(StringResources.click_handler_key, sportsBarLocationClickListener);
    }

    /**
     * The provider row needs the activity for its title string; without one, the row keeps
     * whatever title and listener it had before.
     */
    private void bindProviderButton(View view) {
        GamePageActivity fragsActivity = this.fragment.getFragsActivity();
        if (fragsActivity != null) {
            RecordViewHolder recordViewHolder = (RecordViewHolder) view.getTag();
            recordViewHolder.titleView.setText(fragsActivity.getResources().getString(StringResources.select_tv_provider));
            LocationSettingsClickListener locationSettingsClickListener = new LocationSettingsClickListener(this.fragment);
            recordViewHolder.dividerView.setOnClickListener(locationSettingsClickListener);
            view.setTag(StringResources.click_handler_key, locationSettingsClickListener);
        }
    }

    /**
     * Live row: offers the broadcasts showing now and removes the LIVE_TV button when there are
     * none. The title is ctv_change_channel, and a WatchNowClickListener handles clicks. Any
     * exception is logged, and the row stays as far as binding got.
     */
    private void bindLiveButton(View view) {
        if (view == null) {
            return;
        }
        try {
            ArrayList<WatchRecord> showingNowBroadcastsFiltered = this.fragment.getShowingNowBroadcastsFiltered();
            if (showingNowBroadcastsFiltered.size() == 0) {
                this.fragment.getLogger().severe("removing live button because NO broadcasts");
                this.fragment.removeAny(ButtonData.BUTTON_TYPE.LIVE_TV);
                return;
            }
            RecordViewHolder recordViewHolder = (RecordViewHolder) view.getTag();
            GamePageActivity fragsActivity = this.fragment.getFragsActivity();
            Resources resources = view.getResources();
            if (resources != null) {
                recordViewHolder.titleView.setText(resources.getString(StringResources.ctv_change_channel));
            }
            if (fragsActivity != null && fragsActivity.getApp().isTvLayout((Activity) fragsActivity)) {
                recordViewHolder.titleView.setPadding(20, 0, 0, 0);
                recordViewHolder.titleView.setGravity(19);
            }
            WatchNowClickListener clickHandler = new WatchNowClickListener(this, showingNowBroadcastsFiltered);
            recordViewHolder.dividerView.setOnClickListener(clickHandler);
            view.setTag(StringResources.click_handler_key, clickHandler);
        } catch (Throwable th) {
            Logger logger = this.fragment.getLogger();
            Level level = Level.SEVERE;
            logger.log(level, "Cannot handle: ", th);
        }
    }

    /**
     * Online resource row: the ButtonData payload is cast to OnlineResource, the label comes from
     * the fragment's category for it, and the title, fineprint and description come from the
     * resource. An image loads only when a URL exists; an exception anywhere is logged as
     * "problem".
     */
    private void bindOnlineButton(View view, ButtonData buttonData) {
        try {
            RecordViewHolder recordViewHolder = (RecordViewHolder) view.getTag();
            OnlineResource onlineResource = (OnlineResource) buttonData.getData();
            OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE onlineResType = this.fragment.getOnlineResType(buttonData);
            if (buttonData.isVisible()) {
                recordViewHolder.timeView.setVisibility(0);
            } else {
                recordViewHolder.timeView.setVisibility(8);
            }
            // A category without a case leaves timeView's text as it was.
            switch (onlineResType) {
                case GAME_TRACKER:
                    recordViewHolder.timeView.setText("Game Tracker");
                    break;
                case LISTEN:
                    recordViewHolder.timeView.setText("Listen Online");
                    break;
                case WATCH_HIGHLIGHTS:
                    recordViewHolder.timeView.setText("Watch Highlights Online");
                    break;
                case WATCH_ONLINE:
                    recordViewHolder.timeView.setText("Watch Online");
                    break;
            }
            recordViewHolder.titleView.setText(onlineResource.getTitle());
            String fineprint = onlineResource.getFineprint();
            // Non-empty fineprint is shown in parentheses, so "free" becomes "(free)"; empty
            // fineprint hides the view.
            if (fineprint.length() > 0) {
                recordViewHolder.statusView.setText("(" + fineprint + ")");
                recordViewHolder.statusView.setVisibility(0);
            } else {
                recordViewHolder.statusView.setVisibility(8);
            }
            String description = onlineResource.getDescription();
            if (description.length() > 0) {
                recordViewHolder.subtitleView.setText(description);
                recordViewHolder.subtitleView.setVisibility(0);
            } else {
                recordViewHolder.subtitleView.setVisibility(8);
            }
            String imageUrl = onlineResource.getImageUrl();
            View.OnClickListener onlineLinkClickListener = this.fragment.createOnlineViewerClickListener(onlineResource);
            // With an image URL, the error and success listeners choose between the image and
            // dividerView once loading ends. The fragment rewrites the URL before the activity's
            // image loader gets it, and nothing loads when the activity or the loader is missing.
            if (imageUrl.length() > 0) {
                try {
                    recordViewHolder.imageView.setErrorListener(new ImageErrorListener(this));
                    recordViewHolder.imageView.setSuccessListener(new ImageSuccessListener(this));
                    GamePageActivity fragsActivity = this.fragment.getFragsActivity();
                    if (fragsActivity != null && fragsActivity.getImageLoader() != null) {
                        recordViewHolder.imageView.setImageUrl(this.fragment.getUpdatedOnlineLinkImageUrl(imageUrl), fragsActivity.getImageLoader());
                    }
                    // A click on the image goes to the same online viewer listener as a click on
                    // dividerView.
                    recordViewHolder.imageView.setOnClickListener(onlineLinkClickListener);
                } catch (Throwable th) {
                    Logger logger = this.fragment.getLogger();
                    Level level = Level.SEVERE;
                    logger.log(level, "Cannot handle: ", th);
                }
            } else {
                // With no URL, the row is text only and is clicked through dividerView.
                recordViewHolder.imageView.setVisibility(8);
                recordViewHolder.dividerView.setVisibility(0);
            }
            recordViewHolder.dividerView.setOnClickListener(onlineLinkClickListener);
            view.setTag(StringResources.click_handler_key, onlineLinkClickListener);
        } catch (Throwable th2) {
            Logger logger2 = this.fragment.getLogger();
            Level level2 = Level.SEVERE;
            logger2.log(level2, "problem: ", th2);
        }
    }
}
