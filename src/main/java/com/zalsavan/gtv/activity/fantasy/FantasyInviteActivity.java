/*
 * Shows a server-hosted invite page in a WebView, with a native message field and share button
 * underneath, for inviting rivals to a fantasy team. doCreate requires a logged-in user and a
 * positive team id; otherwise it cancels and finishes before any view is wired. The team id comes
 * from the "teamId" intent extra, falling back to saved state, and the competition id comes from
 * "compId". The static getters give FantasyInviteClickListener and FantasyInviteEditorListener
 * access to the message field, button and ids, because those listeners receive only the activity.
 * Resuming refreshes the sidebar and records a page view.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import unnamed.FantasyInviteClickListener;
import unnamed.FantasyInviteEditorListener;
import unnamed.ViewIds;
import unnamed.LayoutResources;

/**
 * Activity to send invites to friends to join in fantasy teams, or to
 * one or more leagues ... this activity is load up a mobile web page
 * with a bit of native ui to send the invite
 */
public class FantasyInviteActivity extends AbstractActivity {

       /**
        * Assigned only in the successful branch of doCreate, so it and shareButton stay null when
        * the activity bails out.
        */
       private EditText messageField;
       private int compId;
       private int teamId;
       private Button shareButton;

       public static Button getShareButton(final FantasyInviteActivity activity) {
              return activity.shareButton;
       }

       public static int getTeamId(final FantasyInviteActivity activity) {
              return activity.teamId;
       }

       public static EditText getMessageField(final FantasyInviteActivity activity) {
              return activity.messageField;
       }

       public static int getCompId(final FantasyInviteActivity activity) {
              return activity.compId;
       }

       public FantasyInviteActivity() {
              super("Invite Rivals");
       }

       @Override
       public void doCreate(final Bundle savedInstanceState) {
              setContentView(LayoutResources.fantasy_invite);
              // Login is checked before the team id, so a logged-out user is turned away even when
              // a valid team id was passed.
              if (!getApp().isLoggedIn()) {
                     getLogger().warning("bailing: login required for fantasy invite");
                     setResult(RESULT_CANCELED);
                     finish();
              } else {
                     // This calls the private overload below, which writes the teamId field rather
                     // than returning it.
                     getTeamId(savedInstanceState);

                     // Using <= 0 covers both -1, when the intent has no extra and there is no
                     // saved state, and 0, which Bundle.getInt returns when saved state lacks the
                     // key.
                     if (teamId <= 0) {
                            getLogger().warning("bailing: cannot get team id for fantasy invite");
                            setResult(RESULT_CANCELED);
                            finish();
                     } else {
                            // This value is not validated, so -1 reaches the listeners through
                            // getCompId when the caller omitted it.
                            compId = getIntent().getIntExtra("compId",-1);
                            final WebView webView = (WebView) findViewById(ViewIds.webview);
                            webView.setWebViewClient(new ZalsavanWebViewClient(this));
                            webView.setBackgroundColor(Color.TRANSPARENT);
                            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                            webView.getSettings().setDatabaseEnabled(clearWebFormData());
                            // The base is ServerChoice.webUrl followed by
                            // "app/2.3/fantasy/help/invite/".
                            final StringBuilder str = new StringBuilder(ServerChoice.webUrl).append("app/").append("2.3/").append("fantasy/help/invite/");
                            // buildQueryParams receives the URL without a query, because
                            // str.toString() is evaluated before its result is appended.
                            webView.loadUrl(str.append(buildQueryParams(str.toString())).toString());
                            messageField = (EditText) findViewById(ViewIds.message);
                            messageField.setOnEditorActionListener(new FantasyInviteEditorListener(this, null));
                            shareButton = (Button) findViewById(ViewIds.share_now);
                            expandWidthByDevice(shareButton);
                            shareButton.setOnClickListener(new FantasyInviteClickListener(this, null));
                     }
              }
       }

       @Override
       public void onResume() {
              super.onResume();
              doRefresh();
              getApp().trackPageView("/fantasy/invite_rivals");
       }

       @Override
       protected void onSaveInstanceState(Bundle outState) {
              super.onSaveInstanceState(outState);
              // This value is only read back when the intent lacks "teamId", as getTeamId(Bundle)
              // shows.
              outState.putInt("teamId",teamId);
       }

       @Override
       public void doRefresh() {
              refreshSidebar();
       }


       @Override
       public void onContentReady() {
              refreshSidebar();
       }

       @Override
       public Class<? extends AbstractActivity> getParentActivityClass() {
              return FantasyTeamActivity.class;
       }

       private void getTeamId(Bundle savedInstanceState) {
              // The intent extra wins, and saved state is consulted only when the extra is absent
              // (-1).
              teamId = getIntent().getIntExtra("teamId",-1);
              if (teamId == -1) {
                     if (savedInstanceState != null) {
                            teamId = savedInstanceState.getInt("teamId");
                     }
              }
       }
}
