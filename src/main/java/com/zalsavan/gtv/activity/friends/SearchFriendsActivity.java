/*
 * Runs a screen for looking up a user by email address and following the user it finds. A form
 * panel and a results panel share the screen, and only one of them is visible at a time. The
 * public static methods give listeners and tasks that are built with this activity access to its
 * private views, fields and helper methods. The searchTask and followTask fields stop a second
 * search or follow from starting while one is already set. Other code can reset those fields only
 * through setSearchTask and setFollowTask.
 */
package com.zalsavan.gtv.activity.friends;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.AbstractSettings;

import java.util.logging.Level;

import unnamed.AuthToken;
import unnamed.ExpertProfile;
import unnamed.FollowSearchResultTask;
import unnamed.LayoutResources;
import unnamed.SearchActionClickListener;
import unnamed.SearchClearListener;
import unnamed.SearchClickListener;
import unnamed.SearchRefreshRunnable;
import unnamed.SearchUserTask;
import unnamed.ViewIds;

public class SearchFriendsActivity extends AbstractSettings
{
	/**
	 * Boxed Integer constants, exposed only through getSearchRequestCode and getFollowRequestCode.
	 */
	private static final Integer SEARCH_REQUEST_CODE = 1, FOLLOW_REQUEST_CODE = 2;

	/**
	 * Runs the follow path in isServiceRequested for callers outside the class, such as the
	 * action-button listener built in doCreate.
	 */
	public static void triggerFollow(final SearchFriendsActivity programme)
	{
		programme.isServiceRequested();
	}

	public static String getSearchEmail(final SearchFriendsActivity programme)
	{
		return programme.getReferralMessage();
	}

	public static void triggerSearch(final SearchFriendsActivity programme)
	{
		programme.getSmsLinkText();
	}

	/**
	 * Each setter returns the value it assigns; passing null is how outside code allows a new
	 * follow or search to start.
	 */
	public static FollowSearchResultTask setFollowTask(final SearchFriendsActivity programme, final FollowSearchResultTask task)
	{
		return programme.followTask = task;
	}

	public static ExpertProfile setTargetUser(final SearchFriendsActivity programme, final ExpertProfile user)
	{
		return programme.targetUser = user;
	}

	public static SearchUserTask setSearchTask(final SearchFriendsActivity programme, final SearchUserTask task)
	{
		return programme.searchTask = task;
	}

	public static void resetForm(final SearchFriendsActivity programme)
	{
		programme.refreshLiveCounts();
	}

	public static void setShowResults(final SearchFriendsActivity programme, final boolean isVisible)
	{
		programme.setResultsVisible(isVisible);
	}

	public static Integer getSearchRequestCode()
	{
		return SEARCH_REQUEST_CODE;
	}

	public static Integer getFollowRequestCode()
	{
		return FOLLOW_REQUEST_CODE;
	}

	public static EditText getEmailField(final SearchFriendsActivity programme)
	{
		return programme.emailField;
	}

	public static TextView getResultsTitleView(final SearchFriendsActivity programme)
	{
		return programme.resultsTitleView;
	}

	public static TextView getResultsEmailView(final SearchFriendsActivity programme)
	{
		return programme.resultsEmailView;
	}

	public static Button getLeftActionButton(final SearchFriendsActivity programme)
	{
		return programme.leftActionButton;
	}

	public static Button getRightActionButton(final SearchFriendsActivity programme)
	{
		return programme.rightActionButton;
	}

	private LinearLayout searchFormLayout;

	private EditText emailField;

	private LinearLayout resultsLayout;

	private TextView resultsTitleView, resultsEmailView;

	private Button leftActionButton, rightActionButton;

	/**
	 * While this is non-null, getSmsLinkText logs and ignores new search requests.
	 */
	private SearchUserTask searchTask = null;

	/**
	 * isServiceRequested dereferences this field, so it must be set through setTargetUser before
	 * triggerFollow runs.
	 */
	private ExpertProfile targetUser = null;

	private FollowSearchResultTask followTask = null;

	/**
	 * Limits the focus request and the delayed refresh to the first onResume, so they don't run
	 * again when the user comes back from another screen.
	 */
	private boolean firstResume = true;

	public SearchFriendsActivity()
	{
		super("Search all Thuuzers");
	}

	@Override
	public void doCreate(final Bundle savedInstanceState)
	{
		setContentView(LayoutResources.search_friends_activity);
		this.searchFormLayout = (LinearLayout) findViewById(ViewIds.searchForm);
		this.emailField = (EditText) findViewById(ViewIds.email);
		this.resultsLayout = (LinearLayout) findViewById(ViewIds.searchResults);
		this.resultsTitleView = (TextView) findViewById(ViewIds.resultsTitle);
		this.resultsEmailView = (TextView) findViewById(ViewIds.resultsEmail);
		this.leftActionButton = (Button) findViewById(ViewIds.leftButton);
		expandWidthByDevice(this.leftActionButton);
		this.rightActionButton = (Button) findViewById(ViewIds.rightButton);
		expandWidthByDevice(this.rightActionButton);
		// Starts with the form shown and the results hidden, the same state resetForm restores.
		this.refreshLiveCounts();
		((Button) findViewById(ViewIds.search)).setOnClickListener(new SearchClickListener(this));
		this.leftActionButton.setOnClickListener(new SearchActionClickListener(this));
		this.rightActionButton.setOnClickListener(new SearchClearListener(this));
	}

	@Override
	protected String getSettingsTitle()
	{
		return "#008";
	}

	@Override
	public Class<? extends AbstractActivity> getParentActivityClass()
	{
		return FriendsActivity.class;
	}

	@Override
	public boolean supportsNotifications()
	{
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			if (this.firstResume)
			{
				this.firstResume = false;
				this.emailField.requestFocus();
				// Posts SearchRefreshRunnable on the activity handler 100 ms after the email field
				// asks for focus.
				this.getHandler().postDelayed(new SearchRefreshRunnable(this), 100);
			}
			// Records a page view on every resume, not only the first one.
			this.getApp().trackPageView("/friends/search");
		}
		catch (Throwable t)
		{
			// Logs any failure during resume handling instead of letting it reach the framework.
			this.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}

	//
	// Helper Methods
	//
	private void isServiceRequested()
	{
		// If a follow task is already set, the request is dropped and nothing is sent.
		if (this.followTask != null)
		{
			this.getLogger().info("follow in progress; ignoring");
		}
		else
		{
			final AuthToken token = new AuthToken(this.getApp().getUserCookie());
			final String myId = token.getUserId();
			// Formats the uid with %d so both ids compare as decimal strings; for example, uid 42
			// becomes "42" and matches a token id of "42". If the ids match, the error message is
			// shown and no task is created.
			final String targetId = String.format("%d", this.targetUser.getUid());
			if (myId.compareTo(targetId) == 0)
			{
				this.showMessage("Follow error", "Cannot follow self");
			}
			else
			{
				this.followTask = new FollowSearchResultTask(this, this.targetUser.getUid());
				this.followTask.execute();
			}
		}
	}

	private void getSmsLinkText()
	{
		if (this.searchTask != null)
		{
			this.getLogger().info("already searching; ignoring");
		}
		else
		{
			final String email = this.getReferralMessage();
			this.emailField.setText(email);
			// EMAIL_PATTERN comes from the superclass. Empty input fails the match, so it shows
			// the message and starts no task.
			if (!EMAIL_PATTERN.matcher(email).matches())
			{
				this.showMessage("Invalid Entry", "Please enter a valid email address");
			}
			else
			{
				this.searchTask = new SearchUserTask(this, email);
				this.searchTask.execute();
			}
		}
	}

	private String getReferralMessage()
	{
		// Returns an empty string when the field has no text, otherwise the text with whitespace
		// trimmed.
		String result = "";
		final Editable emailText = this.emailField.getText();
		if (emailText != null)
		{
			result = emailText.toString().trim();
		}
		return result;
	}

	private void refreshLiveCounts()
	{
		this.setResultsVisible(false);
	}

	private void setResultsVisible(final boolean showResults)
	{
		// The two visibilities are always opposites, so exactly one of the form and the results is
		// on screen.
		this.searchFormLayout.setVisibility(showResults ? View.GONE : View.VISIBLE);
		this.resultsLayout.setVisibility(showResults ? View.VISIBLE : View.GONE);
	}
}
