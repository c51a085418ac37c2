/*
 * Shared base for game-page tabs that offer ways to watch or follow a game. It keeps two
 * synchronized button lists, buttons and tv_buttons. putButton and putTvButton fill them without
 * duplicates, and removeAny prunes them. It also filters the current game's broadcasts by channel
 * availability, builds density-specific image URLs for online resources, and opens map searches
 * for nearby sports bars. Most work goes through the hosting activity and the game it holds. When
 * the fragment has no activity, most methods skip their work or return empty or null results.
 */
package com.zalsavan.gtv.activity.game_page;

import android.location.Location;
import android.net.Uri;
import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.data.OnlineResource;
import com.zalsavan.gtv.data.OnlineResourceCategory;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import unnamed.BaseTabFragment;
import unnamed.WatchRecord;
import unnamed.FocusNavigable;
import unnamed.ResourceClickListener;
import unnamed.TvSubscription;

public abstract class AbstractTvFragment extends BaseTabFragment implements FocusNavigable {
    /**
     * Each single call on these lists is synchronized, but loops over them run on copies, as in
     * removeAny.
     */
    protected final List<ButtonData> tv_buttons = Collections.synchronizedList(new ArrayList<ButtonData>());
    public final List<ButtonData> buttons = Collections.synchronizedList(new ArrayList<ButtonData>());

    public final void showSportsBarDeprecated() {
        try {
            AbstractActivity activity = this.getFragsActivity();
            if (activity != null) {
                TvSubscription link = activity.getApp().getLocations().getCurrentLocation();
                // Stays empty when there is no current location, so the search then runs without a
                // zip code.
                String zipCode = "";
                if (link != null) {
                    zipCode = link.getZipcode();
                }

                String link1 = "http://maps.google.com/?q=sports+bar+" + zipCode;
                activity.getLogger().info("attempting sports bar deprecated url: " + link1);
                activity.openLink(link1, "Sports Bar");
                GameData game = this.getGame();
                if (game != null) {
                    // Tracked only when a game is loaded, with the game id as label and a fixed
                    // value of 0.
                    activity.getApp().trackEvent("miscellaneous", "find_sports_bar", String.valueOf(game.getId()), 0L);
                }
            }
        } catch (Throwable t) {
            this.getLogger().log(Level.SEVERE, "problem handling sportBarDeprecated: ", t);
        }

    }

    public final void showSportsBarLocations(Location location) {
        try {
            AbstractActivity activity = this.getFragsActivity();
            if (activity != null) {
                // Locale.US keeps the decimal point a dot whatever the device locale; %f gives six
                // decimals, e.g. latitude 40.5 becomes 40.500000. A null location throws here, and
                // the catch logs it.
                String link = String.format(java.util.Locale.US, "http://maps.google.com/?q=sports+bar&near=%f,%f", new Object[]{Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())});
                this.getLogger().info("attempting sports bar url: " + link);
                activity.openLink(link, "Sports Bar");
                GameData game = this.getGame();
                if (game != null) {
                    activity.getApp().trackEvent("miscellaneous", "find_sports_bar", String.valueOf(game.getId()), 0L);
                }
            }
        } catch (Throwable t) {
            this.getLogger().log(Level.SEVERE, "problem: ", t);
        }

    }

    public GameData getGame() {
        GamePageActivity fragsActivity = (GamePageActivity) this.getFragsActivity();
        // Null when the fragment is detached; the cast fails if the host is not a
        // GamePageActivity.
        return fragsActivity == null ? null : fragsActivity.getGameDataValue();
    }

    public final void trackLinkClick(OnlineResource resource) {
        if (resource != null) {
            try {
                // Stays "follow" for any category not listed in the switch.
                String action = "follow";
                // A null category throws here; the catch logs it and nothing is tracked.
                switch (OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.fromType(resource.getCategory().intValue())) {
                    case WATCH_ONLINE:
                        action = "watch_online";
                        break;
                    case WATCH_HIGHLIGHTS:
                        action = "watch_highlight";
                        break;
                    case LISTEN:
                        action = "listen";
                        break;
                    case GAME_TRACKER:
                        action = "game_tracker";
                        break;
                    default:
                        break;
                }

                AbstractActivity fragsActivity = this.getFragsActivity();
                if (fragsActivity != null) {
                    GameData game = this.getGame();
                    if (game != null) {
                        // The event is sent only when a game is loaded, with the game id as value;
                        // the launch is logged whenever there is an activity.
                        fragsActivity.getApp().trackEvent("onlineresource", action, resource.getName(), game.getId());
                    }

                    this.getLogger().info("launched: " + action + " " + resource.getUrl());
                }
            } catch (Throwable t) {
                this.getLogger().log(Level.SEVERE, "problem tracking link: " + resource, t);
            }
        }

    }

    public View.OnClickListener createOnlineViewerClickListener(OnlineResource onlineResource) {
        return new ResourceClickListener(this, onlineResource);
    }

    public String getUpdatedOnlineLinkImageUrl(String url) {
        // The result is webUrl, then "static", then the source path minus its file name, then
        // "/android/<density>/" and the file name. For example, a path /img/logos/abc.png at 320
        // dpi yields webUrl + "static/img/logos/android/xhdpi/abc.png".
        StringBuilder sb = new StringBuilder(ServerChoice.webUrl);
        String densityName = "hdpi";

        try {
            AbstractActivity activity = this.getFragsActivity();
            if (activity != null) {
                // Only exactly 320 dpi maps to xhdpi; every other density, and a missing activity,
                // keeps hdpi.
                switch (activity.getResources().getDisplayMetrics().densityDpi) {
                    case 320:
                        densityName = "xhdpi";
                }
            }

            sb.append("static");
            Uri uri = Uri.parse(url);
            String lastPathSegment = uri.getLastPathSegment();
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                // copy every segment up to the file name
                for (String pathSegment : pathSegments) {
                    // Stops at the first segment equal to the file name, so a directory with the
                    // same name as the file cuts the path short there.
                    if (pathSegment.compareTo(lastPathSegment) == 0) {
                        break;
                    }

                    sb.append("/").append(pathSegment);
                }
            }

            sb.append("/").append("android/").append(densityName).append("/").append(lastPathSegment);
        } catch (Throwable t) {
            // On failure the builder is returned with whatever was appended before the exception.
            this.getLogger().log(Level.SEVERE, "problem: ", t);
        }

        return sb.toString();
    }

    public ArrayList<WatchRecord> getShowingNowBroadcastsFiltered() {
        GameData game = this.getGame();
        // Returns an empty list rather than null when no game is loaded.
        return game == null ? new ArrayList<WatchRecord>() : this.getBroadcastsFiltered(game.getUniqueBroadcasts(this.getCorrectedNow()));
    }

    protected ArrayList<WatchRecord> getBroadcastsFiltered(ArrayList<WatchRecord> broadcasts) {
        // Works on a copy, so the caller's list is not changed. Without an activity, or when the
        // activity reports it cannot play on the network, the copy is returned unfiltered.
        ArrayList<WatchRecord> result = new ArrayList<>(broadcasts);
        GamePageActivity activity = (GamePageActivity) this.getFragsActivity();
        if (activity != null && activity.canPlayOnNetwork()) {
            for (WatchRecord info : broadcasts) {
                if (!activity.isChannelAvailable(info)) {
                    // remove drops the first equal entry; because the loop walks the original
                    // list, each duplicate of an unavailable channel is removed in turn.
                    result.remove(info);
                }
            }
        }

        return result;
    }

    public ArrayList<WatchRecord> getBroadcastsFiltered() {
        GameData game = this.getGame();
        return game == null ? new ArrayList<WatchRecord>() : this.getBroadcastsFiltered(game.getBroadcastsForDate(this.getCorrectedNow()));
    }

    protected boolean hasProviderPrefs() {
        boolean hasPrefs = false;
        AbstractActivity activity = this.getFragsActivity();
        if (activity != null) {
            TvSubscription subscription = activity.getApp().getLocations().getCurrentLocation();
            // True only with an activity, a current location and a known provider.
            if (subscription != null && !subscription.isProviderUnknown()) {
                hasPrefs = true;
            }
        }

        return hasPrefs;
    }

    protected ButtonData putButton(ButtonData.BUTTON_TYPE type) {
        return this.putButton(type, (Object) null);
    }

    protected ButtonData putTvButton(ButtonData.BUTTON_TYPE type) {
        return this.putTvButton(type, (Object) null);
    }

    protected ButtonData putButton(ButtonData.BUTTON_TYPE type, Object data) {
        ButtonData buttonData = new ButtonData(type, data);
        // Duplicates are judged by ButtonData.equals, i.e. same type and equal data. On a
        // duplicate nothing is added and null is returned, so callers can tell whether the button
        // is new.
        if (!this.buttons.contains(buttonData)) {
            this.buttons.add(buttonData);
        } else {
            buttonData = null;
        }

        return buttonData;
    }

    protected ButtonData putTvButton(ButtonData.BUTTON_TYPE type, Object data) {
        ButtonData buttonData = new ButtonData(type, data);
        if (!this.tv_buttons.contains(buttonData)) {
            this.tv_buttons.add(buttonData);
        } else {
            buttonData = null;
        }

        return buttonData;
    }

    public void removeAny(ButtonData.BUTTON_TYPE any) {
        // Loops over a snapshot so that removing from the live list does not disturb the
        // iteration; every button of the given type is removed from both lists.
        for (ButtonData button : new ArrayList<>(this.buttons)) {
            if (button.getType().equals(any)) {
                this.buttons.remove(button);
            }
        }

        for (ButtonData button : new ArrayList<>(this.tv_buttons)) {
            if (button.getType().equals(any)) {
                this.tv_buttons.remove(button);
            }
        }

    }

    public OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE getOnlineResType(ButtonData buttonData) {
        // Stays null unless the button is an ONLINE_RESOURCE whose data has a category.
        OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE resType = null;

        try {
            if (buttonData.getType() == ButtonData.BUTTON_TYPE.ONLINE_RESOURCE) {
                // The cast throws if the data is not an OnlineResource; the catch logs it and null
                // is returned.
                OnlineResource onlineResource = (OnlineResource) buttonData.getData();
                if (onlineResource != null) {
                    resType = OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.fromType(onlineResource.getCategory().intValue());
                }
            }
        } catch (Throwable t) {
            this.getLogger().log(Level.SEVERE, "problem: ", t);
        }

        return resType;
    }

    protected void clearButtons() {
        // Clears only buttons; tv_buttons keeps its entries.
        this.buttons.clear();
    }
}
