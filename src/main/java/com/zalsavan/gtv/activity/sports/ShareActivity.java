/*
 * Screen where the user posts a check-in or smack-talk message about a game, or about their own
 * feed, to followers, Facebook and Twitter. doCreate reads the share type, game id, title and link
 * from saved state or the launching intent, and leaves early when a required id is missing. It
 * then wires the views to listener and task classes, which reach back into the activity through
 * the static accessors. Each target the user chose stores a ShareResult in resultsByTarget, and
 * updateShareResults waits until it holds as many results as there are selected targets. At that
 * point it records failures and either finishes on full success or shows a partial-success dialog.
 * A link-shortening task feeds updateUrlPreview, which lowers the message character limit by the
 * length of the link.
 */
package com.zalsavan.gtv.activity.sports;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.UiLifecycleHelper;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;

import unnamed.LayoutResources;
import unnamed.StringResources;
import unnamed.StyleIds;
import unnamed.ViewIds;
import unnamed.ShareFocusListener;
import unnamed.ShareClickListener;
import unnamed.TwitterShareTask;
import unnamed.EmptyRunnable;
import unnamed.AssociateFailureRunnable;
import unnamed.ShareDismissDialogListener;
import unnamed.LoadShareUrlTask;
import unnamed.CheckTwitterAuthTask;
import unnamed.MessageEditorActionListener;
import unnamed.DownloadRivalsTask;
import unnamed.FacebookShareCallback;
import unnamed.ShareCheckBoxListener;
import unnamed.ShareButtonListener;
import unnamed.ShareResult;
import unnamed.PostFollowersTask;
import unnamed.UserList;
import unnamed.UserInfo;
import unnamed.AuthToken;

/**
 * Implements Request.Callback so that shareToFacebook can pass this activity to the feed manager,
 * and the Facebook post response comes back to onCompleted.
 */
public class ShareActivity extends AbstractActivity implements Request.Callback {
    private TextView urlView;
    private Spinner rivalSpinner;
    private ArrayAdapter<String> adapter;
    private EditText messageEdit;
    private CheckBox alertFriendsBox;
    private CheckBox postToTwitterBox;
    private UiLifecycleHelper fbHelper;
    private SHARE_TYPE shareType;
    /**
     * Message character budget: 140 with no tag, 115 with a tag, minus the length of the previewed
     * link. It is recomputed in updateMaxChars.
     */
    private int maxChars = 140;
    /**
     * Stays -1 when neither saved state nor the intent supplies an id. doCreate rejects values of
     * 0 or less for game and fantasy shares.
     */
    private int gameId = -1;
    private Button shareNowButton;
    private View progressView;
    /**
     * shortenLink will not start a second task while this is non-null. setShortenTask is the only
     * outside way to replace or clear it.
     */
    private AsyncTask<Void,Void,String> shortenTask;
    private String gameLink;
    /**
     * onResume starts a new shortening only while this is false and a link exists.
     */
    private boolean linkShortened;
    private FacebookShareCallback fbCallback;
    private String gameTitle;
    private GameData gameData;
    /**
     * Exposed through isShareRequested and setShareRequested. updateShareResults sets it to false
     * once every selected target has reported.
     */
    private boolean busy;
    /**
     * The targets of the current share. Its size is the number of results updateShareResults waits
     * for.
     */
    private final HashSet<SHARE_TO> selectedTargets = new HashSet<SHARE_TO>();
    /**
     * Each call on this map is synchronized, so results can be stored from more than one thread.
     */
    private final Map<SHARE_TO,ShareResult> resultsByTarget = Collections.synchronizedMap(new HashMap<SHARE_TO, ShareResult>());
    /**
     * Persists across retries: a target that posts is removed and a target that fails is put, so
     * an earlier failure stays until that target succeeds.
     */
    private final Map<SHARE_TO,ShareResult> failures = Collections.synchronizedMap(new HashMap<SHARE_TO,ShareResult>());
    /**
     * Parallel to rivalIds. Index 0 is always the "Tag a rival" placeholder with id -1, so spinner
     * position i matches rivalIds.get(i).
     */
    private final List<String> rivalNames = new ArrayList<String>();
    private final List<Integer> rivalIds = new ArrayList<Integer>();

    /**
     * These static accessors let the listener and task classes read and write private state
     * directly, with no checks.
     */
    public static SHARE_TYPE getShareType(ShareActivity activity) {
        return activity.shareType;
    }

    public static int getGameId(ShareActivity activity) {
        return activity.gameId;
    }

    public static String getLongUrl(ShareActivity activity) {
        return activity.gameLink;
    }

    /**
     * Returns the value passed in, so a caller can use the assignment as an expression.
     */
    public static boolean setUrlShortened(ShareActivity activity, boolean shortened) {
        activity.linkShortened = shortened;
        return shortened;
    }

    public static AsyncTask<Void,Void,String> setShortenTask(ShareActivity activity, AsyncTask<Void,Void,String> task) {
        activity.shortenTask = task;
        return task;
    }

    public static EditText getMessageInput(ShareActivity activity) {
        return activity.messageEdit;
    }

    public static EditText getMessageField(ShareActivity activity) {
        return activity.messageEdit;
    }

    public static TextView getGameTitle(ShareActivity activity) {
        return activity.urlView;
    }

    public static CheckBox getAlertFriendsBox(ShareActivity activity) {
        return activity.alertFriendsBox;
    }

    public static CheckBox getPostToTwitterBox(ShareActivity activity) {
        return activity.postToTwitterBox;
    }

    public static Button getShareButton(ShareActivity activity) {
        return activity.shareNowButton;
    }

    public static View getProgressView(ShareActivity activity) {
        return activity.progressView;
    }

    public static Spinner getRivalList(ShareActivity activity) {
        return activity.rivalSpinner;
    }

    public static List<Integer> getRivalIds(ShareActivity activity) {
        return activity.rivalIds;
    }

    public static int getCharLimit(ShareActivity activity) {
        return activity.maxChars;
    }

    public static FacebookShareCallback getFacebookCallback(ShareActivity activity) {
        return activity.fbCallback;
    }

    public static HashSet<SHARE_TO> getSelectedTargets(ShareActivity activity) {
        return activity.selectedTargets;
    }

    public static Map<SHARE_TO,ShareResult> getShareResults(ShareActivity activity) {
        return activity.resultsByTarget;
    }

    public static Map<SHARE_TO,ShareResult> getPreviousResults(ShareActivity activity) {
        return activity.failures;
    }

    public static boolean isShareRequested(ShareActivity activity) {
        return activity.busy;
    }

    public static boolean setShareRequested(ShareActivity activity, boolean requested) {
        activity.busy = requested;
        return requested;
    }

    public static String getTaggedUser(ShareActivity activity) {
        return activity.buildShareText();
    }

    public static String getSubject(ShareActivity activity) {
        return activity.buildFacebookCaption();
    }

    public static String getShareUrl(ShareActivity activity) {
        return activity.buildShareMessage();
    }

    public static void setShareLink(ShareActivity activity, String first, String second) {
        activity.updateUrlPreview(first, second);
    }

    public static void startShare(ShareActivity activity) {
        activity.shortenLink();
    }

    public static void enableShareOptions(ShareActivity activity) {
        activity.handleTwitterShare();
    }

    public static void postTwitter(ShareActivity activity) {
        activity.postToTwitter();
    }

    public static void finishShare(ShareActivity activity) {
        activity.updateShareResults();
    }

    public static void shareError(ShareActivity activity, String msg) {
        activity.setFacebookResult(msg);
    }

    public static void clearAssociation(ShareActivity activity) {
        activity.completeAssociation();
    }

    /**
     * Supplies the default title. doCreate replaces it according to the share type.
     */
    public ShareActivity() {
        super("Check In");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size class. The >= test
        // then treats both large and xlarge screens as large.
        final int screenLayout = getResources().getConfiguration().screenLayout;

        final int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        final boolean isLarge = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // The theme is set before super.onCreate so it is in place before any content view is
        // inflated.
        if(!isLarge)
            setTheme(StyleIds.Theme_Zalsavan);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(fbHelper!=null)
            fbHelper.onPause();
    }

    public void onDestroy() {
        // Errors from the Facebook helper are logged rather than thrown, so super.onDestroy still
        // runs.
        try {
            if (fbHelper != null) {
                fbHelper.onDestroy();
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE,"Cannot handle: ",t);
        }

        super.onDestroy();
    }

    public void doCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so a recreated activity keeps its values. A
        // missing share_type reads as 0, or -1 from the intent, and fromId maps either to
        // SHARE_TYPE_GAME.
        if(savedInstanceState!=null) {
            shareType = SHARE_TYPE.fromId(savedInstanceState.getInt("share_type"));
            gameId = savedInstanceState.getInt("share_game_id",-1);
            gameTitle = savedInstanceState.getString("share_game_title");
            gameLink = savedInstanceState.getString("share_game_link");
        } else {
            shareType = SHARE_TYPE.fromId(getIntent().getIntExtra("share_type",-1));
            gameId = getIntent().getIntExtra("share_game_id",-1);
            gameTitle = getIntent().getStringExtra("share_game_title");
            gameLink = getIntent().getStringExtra("share_game_link");
        }

        if(shareType==SHARE_TYPE.SHARE_TYPE_FANTASY)
            setContentView(LayoutResources.smack_game_activity);
        else
            setContentView(LayoutResources.share_game_activity);

        // Game and fantasy shares need a positive game id, and user-feed shares need a positive
        // user id from the cookie token. Without one, the activity returns RESULT_CANCELED and
        // stops before any view is looked up.
        if(shareType == SHARE_TYPE.SHARE_TYPE_GAME || shareType == SHARE_TYPE.SHARE_TYPE_FANTASY) {
            if(gameId<=0) {
                getLogger().warning("bailing: cannot get object id for " + shareType.getLabel() + "share");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        } else if(shareType==SHARE_TYPE.SHARE_TYPE_USERFEED) {
            final AuthToken authToken = new AuthToken(getApp().getCookie());
            if(Integer.valueOf(authToken.getUserId()).intValue()<=0) {
                getLogger().warning("bailing: cannot get user id for user share");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        setupContentLayout();

        if(getApp().isLargeNoTouchDevice2()) {
            final View container = findViewById(ViewIds.share_layout);
            // On large no-touch devices the outer container itself is made unable to take focus.
            container.setFocusableInTouchMode(false);
            container.setFocusable(false);
        }

        final TextView gameTitleView = (TextView)findViewById(ViewIds.game_title);

        messageEdit = (EditText)findViewById(ViewIds.message);
        messageEdit.setOnEditorActionListener(new MessageEditorActionListener(this, null));

        rivalSpinner = (Spinner)findViewById(ViewIds.tag_a_rival);
        // Remains disabled until refreshRivals finds a cached rival list.
        rivalSpinner.setEnabled(false);

        // The adapter is backed by the rivalNames list itself, so refreshRivals edits that list
        // and only needs to call notifyDataSetChanged. The adapter must exist before refreshRivals
        // runs, because that method calls it.
        adapter = new ArrayAdapter<String>(this,
                LayoutResources.simple_list_item, ViewIds.text, rivalNames);

        refreshRivals();

        rivalSpinner.setAdapter(adapter);

        if(shareType==SHARE_TYPE.SHARE_TYPE_FANTASY)
            rivalSpinner.setVisibility(View.VISIBLE);
        else
            rivalSpinner.setVisibility(View.GONE);

        alertFriendsBox = (CheckBox)findViewById(ViewIds.alert_my_friends);
        alertFriendsBox.setVisibility(View.GONE);

        postToTwitterBox = (CheckBox)findViewById(ViewIds.post_to_twitter);
        shareNowButton = (Button)findViewById(ViewIds.share_now);
        progressView = findViewById(ViewIds.progress);

        // Stays disabled until onContentReady runs.
        shareNowButton.setEnabled(false);
        urlView = (TextView)findViewById(ViewIds.url);

        // The box is hidden but checked. Its state still chooses the "alert:on" or "alert:off"
        // label that updateShareResults sends with the followers event.
        alertFriendsBox.setChecked(true);
        postToTwitterBox.setOnClickListener(new ShareCheckBoxListener(this, null));
        gameTitleView.setText(gameTitle);
        shareNowButton.setOnClickListener(new ShareButtonListener(this, null));
        shareNowButton.setOnFocusChangeListener(new ShareFocusListener(this));
        final boolean showTwitter = getApp().isSocialEnabled();
        final Button shareOther = (Button)findViewById(ViewIds.share_other);
        shareOther.setOnClickListener(new ShareClickListener(this));

        // INVISIBLE keeps the button's space in the layout. The switch below may then set it to
        // GONE, or back to VISIBLE for game shares when social features are enabled.
        if(!showTwitter)
            shareOther.setVisibility(View.INVISIBLE);

        switch(shareType) {
            case SHARE_TYPE_FANTASY:
                setTitle("Smack Talk");
                shareOther.setVisibility(View.GONE);
                shareNowButton.setText("Smack");
                messageEdit.setHint("Boast your way to glory.\nPost smack and tag a rival.");
                break;
            case SHARE_TYPE_USERFEED:
                setTitle("Check In");
                shareOther.setVisibility(View.GONE);
                break;
            case SHARE_TYPE_GAME:
                setTitle("Check In");
                if(showTwitter)
                    shareOther.setVisibility(View.VISIBLE);
                if(!getApp().isLargeScreenActivity(this))
                    shareOther.setText("Share to other");
                break;
            default:
                getLogger().severe("unexpected share type");
                break;
        }

        // Starts checked only when the post-to-Twitter preference is on and a Twitter account is
        // linked.
        boolean isPostToTwitter = getApp().isPostTwit()?getApp().isTwitterLinked():false;

        postToTwitterBox.setChecked(isPostToTwitter);

        // The callback is created before the helper because the helper receives it. The helper is
        // given the saved state to restore its session.
        fbCallback = new FacebookShareCallback(this);
        fbHelper = new UiLifecycleHelper(this, fbCallback);
        fbHelper.onCreate(savedInstanceState);

        getApp().trackEventWithValue("zalsavan_it_opened", shareType.getLabel(), "", 0L);
    }

    public void onResume() {
        try {
            super.onResume();

            if(fbHelper!=null)
                fbHelper.onResume();
            doRefresh();

            // If the Twitter box is checked but the account is no longer linked, the box is
            // unchecked. Otherwise the link is shortened once, if that has not been done yet.
            if(postToTwitterBox!=null&&postToTwitterBox.isChecked()) {
                if(getApp().isTwitterLinked()) {
                    if(!linkShortened && gameLink!=null)
                        shortenLink();
                } else
                    postToTwitterBox.setChecked(false);
            }

            // With no link preview shown, this resets the limit to 140.
            updateCharCount(false);

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE,"problem: ",t);
        }
    }

    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // These keys match the ones doCreate reads. A null title or link is not stored, so after a
        // restore getString returns null for it.
        state.putInt("share_type",shareType.getIntType());
        state.putInt("share_game_id",gameId);

        if(gameTitle!=null)
            state.putString("share_game_title",gameTitle);
        if(gameLink!=null)
            state.putString("share_game_link",gameLink);

        if(fbHelper!=null)
            fbHelper.onSaveInstanceState(state);
    }

    protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
        if(fbHelper!=null)
            fbHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onContentReady() {
        final IService service = getService();

        // Game data is loaded only for game shares. For other types the caption and message
        // builders fall back to their no-game text.
        if(service!=null && shareType==SHARE_TYPE.SHARE_TYPE_GAME)
               gameData = service.getGameData(gameId);

            doRefresh();

            // The button is enabled and the progress view hidden even when the service is null.
            shareNowButton.setEnabled(true);
            progressView.setVisibility(View.GONE);
    }

    @Override
    public void doRefresh() {
        final IService service = getService();
        // Nothing is done until the activity is visible and the service is bound.
        if(!isVisibleOnScreen() || service==null)
            return;

        refreshRivals();
    }

    private void refreshRivals() {
        // Only fantasy shares use rivals. The lists are rebuilt from scratch on each call,
        // starting with the placeholder.
        if(shareType==SHARE_TYPE.SHARE_TYPE_FANTASY) {
            rivalNames.clear();
            rivalIds.clear();
            rivalNames.add("Tag a rival");
            rivalIds.add(-1);

            final IService service = getService();

            if(service!=null) {
                final UserList userList = service.getFavoriteEvent(gameId);

                // With no cached list, a DownloadRivalsTask is started, and for now the spinner
                // holds only the placeholder and stays disabled.
                if(userList==null)
                    new DownloadRivalsTask(this,service).execute();
                else {
                    rivalSpinner.setEnabled(true);

                    for(final UserInfo rival:userList.getUsers()) {
                        rivalNames.add(rival.getDisplayName());
                        rivalIds.add(rival.id);
                    }
                }
            }

            adapter.notifyDataSetChanged();
            // Resets the selection to position 0, the placeholder, so no rival is tagged by
            // default.
            rivalSpinner.setSelection(0);
        }
    }

    private void handleTwitterShare() {
        // If no account is linked, an auth-check task runs. If an account is linked and a link
        // exists, the link is shortened. If linked with a null link, nothing happens.
        if(!getApp().isTwitterLinked()) {
            checkTwitterAuth();
        } else if(gameLink!=null)
            shortenLink();
    }

    private void postToTwitter() {
        try {
            new TwitterShareTask(this).execute();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE,"problem: ",t);
        }
    }

    public void postToFollowers() {
        try {
            new PostFollowersTask(this, null).execute();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE,"problem: ",t);
        }
    }

    public void shareToFacebook() {
        String webUrl = "";
        // For game shares the link gets a random r query value from 0 to 9999, for example
        // link?r=4821. Other share types post with an empty URL.
        if(shareType == SHARE_TYPE.SHARE_TYPE_GAME)
            webUrl = gameLink + "?r=" + new Random().nextInt(10000);

        // When getText returns null, nothing is posted and no Facebook result is recorded.
        if(messageEdit.getText()!=null) {
            final String message = messageEdit.getText().toString().trim();
           getApp().getFeedManager().sharePost(webUrl, message, this, this, fbCallback);
        }
    }

    public void onCompleted(final Response response) {
        try {
            String msg = null;

            final FacebookRequestError requestError = response.getError();

            // A null msg means success. An error whose message is null becomes "", so it still
            // counts as a failure, and a long message is cut to 150 characters.
            if (requestError != null) {
                msg = getFacebookErrorMessage(requestError);

                if(msg==null)
                    msg = "";

                getLogger().info("problem posting: " + msg);

                if(msg.length()>150)
                    msg = msg.substring(0, 150);
            }

            setFacebookResult(msg);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE,"problem: ",t);
        }
    }

    private void setFacebookResult(String msg) {
        // Overwrites any earlier Facebook result, then checks whether every selected target has
        // now reported.
        final ShareResult result = msg==null?new ShareResult(this, true, null):new ShareResult(this, false, "FAILED posting to facebook - "+ msg);
        resultsByTarget.put(SHARE_TO.SHARE_TO_FACEBOOK, result);
        updateShareResults();
    }

    public void onEnterHook() {
        getLogger().info("Playmeter account has been associated with FB.");
        // Both hooks hand their work to the UI thread.
        runOnUiThread(new EmptyRunnable(this));
    }

    public void onExitHook() {
        runOnUiThread(new AssociateFailureRunnable(this));
    }

    /**
     * Synchronized so that results arriving together are evaluated one at a time.
     */
    private synchronized void updateShareResults() {
        try {
            // This compares counts, not keys. For example, with Facebook and Twitter selected and
            // only the Facebook result in, 1 < 2, so the method does nothing and waits.
            if(resultsByTarget.size()>=selectedTargets.size()) {
                setBusy(false);

                for(final SHARE_TO target:selectedTargets) {
                    final ShareResult result = resultsByTarget.get(target);
                    if(result!=null) {
                        if(result.posted) {
                            if(target==SHARE_TO.SHARE_TO_FACEBOOK)
                                getApp().trackEventWithValue("zalsavan_it_completed_facebook", shareType.getLabel(), String.valueOf(gameId), 0L);
                            else if(target==SHARE_TO.SHARE_TO_TWITTER)
                                getApp().trackEventWithValue("zalsavan_it_completed_twitter", shareType.getLabel(), String.valueOf(gameId), 0L);
                            else if(target==SHARE_TO.SHARE_TO_FOLLOWERS) {
                                final String label = alertFriendsBox.isChecked() ? "alert:on" : "alert:off";
                                getApp().trackEventWithValue("zalsavan_it_completed", shareType.getLabel(), label, 0L);
                            }
                            // A target that posts successfully is cleared from the failures left
                            // by any earlier attempt.
                            failures.remove(target);
                        } else {
                            getApp().trackEventWithValue("zalsavan_it_failed", shareType.getLabel(), String.valueOf(gameId), 0L);
                            failures.put(target,result);
                        }
                    }
                }

                if(failures.size()==0) {
                    showSuccessMessage("Success!", "");
                    setResult(RESULT_OK);
                    finish(); // worked -- get outta here
                } else {
                    // When every selected target failed and followers is among them, a generic
                    // retry message is shown instead of the dialog.
                    if(failures.size()==selectedTargets.size() && failures.get(SHARE_TO.SHARE_TO_FOLLOWERS)!=null) {
                        if(isVisibleOnScreen())
                            showStatusRes("Failed to Connect",StringResources.pls_try_again_later);
                        shareNowButton.setEnabled(true);
                        progressView.setVisibility(View.GONE);
                    } else {
                        // Both boxes are disabled, and the Twitter box is re-enabled only if
                        // Twitter failed, so a retry is limited to the targets that failed.
                        postToTwitterBox.setEnabled(false);
                        alertFriendsBox.setEnabled(false);

                        if(failures.containsKey(SHARE_TO.SHARE_TO_TWITTER))
                            postToTwitterBox.setEnabled(true);

                        final StringBuilder sb = new StringBuilder();

                        for(final SHARE_TO target:failures.keySet()) {
                            final String message = failures.get(target).message;
                            // Each failure message is cut to 150 characters.
                            sb.append(message.substring(0, Math.min(150, message.length())));
                            sb.append("\n\n");
                        }

                        sb.append("Note: trying again will only affect ");

                        // Joins the target labels with " and/or ", for example "Facebook and/or
                        // Twitter". The order follows the iteration of the backing HashMap, which
                        // is unspecified.
                        int i=0;
                        for(final SHARE_TO target:failures.keySet()) {
                            sb.append(target.getLabel());

                            if(i<(failures.size()-1))
                                sb.append(" and/or ");

                            i++;
                        }

                        try {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivityContext());
                            builder.setTitle("Partial Success").setCancelable(true).setMessage(sb.toString());
                            final android.app.AlertDialog dialog = builder.create();
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new ShareDismissDialogListener(this, dialog));
                            setDialog(dialog);

                            // If the activity is destroyed, the method returns without showing the
                            // dialog and without re-enabling the share button.
                            if(isDestroyed())
                                return;

                            dialog.show();
                        } catch (Throwable t) {
                            getLogger().log(Level.SEVERE,"problem: ",t);
                        }

                        shareNowButton.setEnabled(true);
                        progressView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE,"problem: ",t);
        }
    }

    private void completeAssociation() {
        // Removes the stored social association for the feed manager's provider key, then marks
        // the feed manager as associated.
        getApp().removeSocialAssociation(getApp().getFeedManager().getProviderKey());
        getApp().getFeedManager().setAssociated(true);
    }

    public boolean supportsNotifications() {
        return false;
    }

    private void shortenLink() {
        // Lets only one shortening task run at a time. The guard stays in place until shortenTask
        // is cleared through setShortenTask.
        if(shortenTask!=null)
            getLogger().info("not shortening again--in progress");
        else {
            shortenTask = new LoadShareUrlTask(this);
            shortenTask.execute();
        }
    }

    private String buildShareText() {
        // Each insert at index 0 pushes earlier items right, so the result reads home, "vs", away.
        // For example, home NYG, away DAL and competition tag #nfl give "NYG vs DAL #nfl
        // #playmeter " with a trailing space.
        List<String> spans = new ArrayList<String>();

        try {
            final IService service = getService();
            if(service!=null) {
                final GameData game = service.getGameData(gameId);

                if(game!=null) {
                    final String away = game.getAwayTeamShortName();
                    final String home = game.getHomeTeamShortName();

                    spans.add(0,away);
                    spans.add(0,"vs");
                    spans.add(0,home);

                    final String compHashtag = game.getCompHashtag();
                    final String leagueHashtag = game.getLeagueHashtag();
                    // A competition hashtag takes priority, and the league hashtag is used only
                    // when the competition hashtag is null or empty.
                    if(compHashtag != null && compHashtag.length()>0)
                        spans.add(compHashtag);
                    else if(leagueHashtag != null && leagueHashtag.length()>0)
                        spans.add(leagueHashtag);
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE,"problem: ",t);
        }

        // Added even when the service or game is missing, or when an exception was logged, so the
        // result is never empty.
        spans.add("#playmeter");

        StringBuilder text = new StringBuilder();

        for(String part:spans) {
            text.append(part);
            text.append(" ");
        }

        return text.toString();
    }

    private void checkTwitterAuth() {
        new CheckTwitterAuthTask(this).execute();
    }

    private void updateUrlPreview(String tag, String url) {
        // Null parts become empty strings. The preview shows the url followed by the tag.
        if(tag==null)
            tag="";

        if(url==null)
            url="";

        updateMaxChars(tag, url);
        urlView.setText(url+ tag);
    }

    /**
     * The first parameter receives the tag. For example, a non-empty tag and a 23-character url
     * give 115 - 23 = 92, while an empty tag and url give 140.
     */
    private void updateMaxChars(String full, String url) {
        if(full.length()==0)
            maxChars = 140;
        else
            maxChars = 115;

        maxChars -= url.length();
    }

    /**
     * The layout shows no counter: only the limit follows the link preview, and with no link shown
     * the full limit applies.
     */
    private void updateCharCount(boolean tagged) {
        // tagged set to true gives 115 and false gives 140. When a preview is shown, the limit is
        // left unchanged.
        if(urlView.getText().length()==0)
            updateMaxChars(tagged ? "#" : "", "");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private String buildFacebookCaption() {
        final StringBuilder sb = new StringBuilder();
        try {
            // With no game data loaded, the caption is a fixed app-name prefix. Otherwise it is
            // the game summary.
            if(gameData==null)
                sb.append("Playmeter: ");
            else
                sb.append(gameData.getGameSummary());
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE,"Cannot handle: ",t);
        }

        return sb.toString();
    }

    private String buildShareMessage() {
        // Builds the intro, then the summary and web URL when game data exists, then a fixed
        // promotion line and app link. Each start is taken before the append and each finish after
        // it, so every URLSpan covers exactly the appended link.
        final SpannableStringBuilder message = new SpannableStringBuilder(buildIntro());

        try {
            if(gameData!=null) {
                message.append(gameData.getGameSummary());
                message.append("\n");
                final int start = message.length();
                message.append(gameData.getWebUrl());
                int finish = message.length();
                message.setSpan(new URLSpan(gameData.getWebUrl()),start,finish,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            message.append("\n\nNever miss an exciting game. Get the free Playmeter app now.\n");
            final int start = message.length();
            message.append("http://playmeter.example/");
            int finish = message.length();
            message.setSpan(new URLSpan("http://playmeter.example/"),start,finish,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE,"Cannot handle: ",t);
        }

        return message.toString();
    }

    private String buildIntro() {
        String intro = "";

        if(gameData==null)
            intro = "";
        else {
            // A status other than the three listed leaves the intro empty.
            switch(gameData.getStatus()) {
                case UPCOMING:
                    intro = "I plan to watch ";
                    break;
                case IN_PROGRESS:
                    intro = "I'm watching ";
                    break;
                case COMPLETED:
                    intro = "I watched ";
                    break;
            }
        }

        return intro;
    }

    public void navigateUp() {
        finish();
    }

    public void setBusy(boolean val) {
        busy = val;
    }

    /**
     * These labels appear in the partial-success dialog's "trying again will only affect" line.
     */
    public enum SHARE_TO {
        SHARE_TO_FOLLOWERS("Followers"),
        SHARE_TO_FACEBOOK("Facebook"),
        SHARE_TO_TWITTER("Twitter");

        private final String label;
        private SHARE_TO(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * intType is the value stored in the intent and the saved state, and label is sent with
     * analytics events.
     */
    public enum SHARE_TYPE {
        SHARE_TYPE_GAME(1,"game"),
        SHARE_TYPE_USERFEED(2,"user"),
        SHARE_TYPE_FANTASY(3,"fantasy");

        private final int intType;
        private final String label;
        private SHARE_TYPE(int intType,String label) {
            this.intType = intType;
            this.label = label;
        }

        public int getIntType() {
            return intType;
        }

        // unknown ids fall back to the game share type
        public static SHARE_TYPE fromId(int id) {
            switch(id) {
                case 1:
                    return SHARE_TYPE_GAME;
                case 2:
                    return SHARE_TYPE_USERFEED;
                case 3:
                    return SHARE_TYPE_FANTASY;
                default:
                    return SHARE_TYPE_GAME;
            }
        }

        public String getLabel() {
            return label;
        }
    }
}
