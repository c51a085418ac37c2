/*
 * Collects a username and password to import a user's teams from one site of a fantasy
 * competition. doCreate takes the competition and site ids from the intent, falls back to saved
 * state, and closes the screen if either id is missing. It attaches text watchers, a click
 * listener and a mask checkbox listener, and leaves the sign-in button disabled. Once the service
 * is ready, onContentReady looks up the site to set the username hint and keeps its name and URL
 * for buildHelpHtml's help page. Static accessors give the helper classes these fields and private
 * helpers.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.os.Bundle;
import android.text.Editable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.FantasySite;
import com.zalsavan.gtv.settings.AbstractLoginRequiredSettingsActivity;

import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.FantasyImportClickListener;
import unnamed.FantasyImportCheckListener;
import unnamed.CredentialsTextWatcher;
import unnamed.FantasyScreen;

public class FantasyImportSiteActivity extends AbstractLoginRequiredSettingsActivity
		implements FantasyScreen {
	private int competitionId = -1;
	private int siteId = -1;
	private EditText usernameField;
	private EditText passwordField;
	private Button signInButton;
	/**
	 * Written only through setInProgress.
	 */
	private boolean passwordMasked;
	private String siteName;
	private String siteUrl;
	/**
	 * Written by setServerMessage and read back by getErrorMessage.
	 */
	private String siteUsername;

	public static int getCompetitionId(FantasyImportSiteActivity activity) {
		return activity.competitionId;
	}

	public static int getSiteId(FantasyImportSiteActivity activity) {
		return activity.siteId;
	}

	public static EditText getUsernameField(FantasyImportSiteActivity activity) {
		return activity.usernameField;
	}

	public static EditText getPasswordField(FantasyImportSiteActivity activity) {
		return activity.passwordField;
	}

	public static Button getSubmitButton(FantasyImportSiteActivity activity) {
		return activity.signInButton;
	}

	public static boolean setInProgress(FantasyImportSiteActivity activity, boolean inProgress) {
		activity.passwordMasked = inProgress;
		return inProgress;
	}

	public static String setServerMessage(FantasyImportSiteActivity activity, String message) {
		activity.siteUsername = message;
		return message;
	}

	public static String getErrorMessage(FantasyImportSiteActivity activity) {
		return activity.siteUsername;
	}

	public static String getDefaultHelp(FantasyImportSiteActivity activity) {
		return activity.buildHelpHtml();
	}

	public static boolean hasCredentials(FantasyImportSiteActivity activity) {
		return activity.hasCredentials();
	}

	public static void togglePasswordMask(FantasyImportSiteActivity activity, EditText field, boolean masked) {
		activity.applyMask(field, masked);
	}

	public FantasyImportSiteActivity() {
		super("Import Teams");
	}

	@Override
	public void doCreate(final Bundle savedInstance) {
		setContentView(LayoutResources.fantasy_import_site_activity);
		// -1 means the id is absent: the intent extra comes first, and saved state is the
		// fallback.
		this.competitionId = getIntent().getIntExtra("competition_id", -1);
		if (this.competitionId == -1 && savedInstance != null) {
			this.competitionId = savedInstance.getInt("competition_id", -1);
		}
		if (this.competitionId == -1) {
			getLogger().info("no competition_id for fantasy import. bailing.");
			finish();
			return;
		}

		this.siteId = getIntent().getIntExtra("site_id", -1);
		if (this.siteId == -1 && savedInstance != null) {
			this.siteId = savedInstance.getInt("site_id", -1);
		}
		if (this.siteId == -1) {
			getLogger().info("no site_id for fantasy import. bailing.");
			finish();
			return;
		}

		this.usernameField = (EditText) findViewById(ViewIds.username);
		this.passwordField = (EditText) findViewById(ViewIds.password);

		this.usernameField.addTextChangedListener(new CredentialsTextWatcher(this, null));
		this.passwordField.addTextChangedListener(new CredentialsTextWatcher(this, null));

		this.signInButton = (Button) findViewById(ViewIds.sign_in);
		this.signInButton.setOnClickListener(new FantasyImportClickListener(this));
		this.signInButton.setEnabled(false);

		final CheckBox mask = (CheckBox) findViewById(ViewIds.mask);
		mask.setOnCheckedChangeListener(new FantasyImportCheckListener(this));
	}

	@Override
	protected void onSaveInstanceState(final Bundle state) {
		super.onSaveInstanceState(state);
		// Saved under the same keys that doCreate reads, so a recreation without the intent extras
		// still finds both ids.
		state.putInt("competition_id", this.competitionId);
		state.putInt("site_id", this.siteId);
	}

	@Override
	public void onResume() {
		super.onResume();
		getApp().trackPageView("/fantasy/import/account");
	}

	@Override
	public void onContentReady() {
		final IService service = getService();
		if (service != null) {
			// set the username hint for the site's login type
			final FantasySite fantasySite = service.getFantasySite(this.siteId,
					this.competitionId);
			if (fantasySite != null) {
				final int siteType = fantasySite.getProviderType();
				// Provider type 0 gives a Username hint, 1 an Email hint, and any other value the
				// combined hint.
				if (siteType == 0) { // login site
					this.usernameField.setHint("Username");
				} else if (siteType == 1) {
					// email site
					this.usernameField.setHint("Email");
				} else {
					// both
					this.usernameField.setHint("Username/Email");
				}
				this.siteUrl = fantasySite.getSiteUrl();
				this.siteName = fantasySite.getTitle();
			}
			// doRefresh sets the title only while the screen is visible.
			doRefresh();
		}
	}

	@Override
	public void doRefresh() {
		final IService service = getService();
		if (isVisibleOnScreen() && service != null) {
			final FantasySite site = service.getFantasySite(this.siteId, this.competitionId);
			if (site != null) {
				setTitle("Import teams from " + site.getTitle());
			}
		}

	}

	/**
	 * The username must have text left after trimming, while the password needs only one
	 * character, spaces included; for example, a username of two spaces fails, but a password of
	 * one space passes.
	 */
	private boolean hasCredentials() {
		final Editable username = this.usernameField.getText();
		boolean goodCredentials = false;
		if ((username != null) && (username.toString().trim().length() > 0)) {
			final Editable password = this.passwordField.getText();
			if ((password != null) && password.toString().length() > 0) {
				goodCredentials = true;
			}
		}
		return goodCredentials;
	}

	private String buildHelpHtml() {
		final StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<style>");
		final String fontColor = "#f1f1f1";
		sb.append("body { background-color: #000000; color: " + fontColor
				+ "; padding: 5px; margin: 0; }");
		sb.append(" a { color: #2EA4DE; } ");
		sb.append("</style>");
		sb.append("</head>");
		sb.append("<body>");

		// Without both the URL and the name, this step stays plain text; with name N and URL U it
		// becomes Go to <a href="U">the web site</a> for N.
		String link = "<li>Go to the web site for this league</li>";
		if (this.siteUrl != null && this.siteName != null) {
			link = "<li>Go to the web site for this league</li>";
			link = link.replace("this league", this.siteName);
			link = link.replace("the web site", "<a href=\"" + this.siteUrl + "\">the web site</a>");
		}

		sb.append("<p>Sorry, the league web site requires your attention. Please:</p>");

		sb.append("<ol>");
		// The marker is replaced by the finished step once the page is built, so that step becomes
		// the first list item.
		sb.append("REPLACE_THIS_LINE");
		sb.append("<li>Sign out (if you already are signed in)</li>");
		sb.append("<li>Sign in</li>");
		sb.append("</ol>");

		sb.append("</body>");
		sb.append("</html>");
		final String html = sb.toString().replace("REPLACE_THIS_LINE", link);
		return html;
	}

	@Override
	public boolean supportsNotifications() {
		return false;
	}

	@Override
	protected String getSettingsTitle() {
		return "#022";
	}
}
