package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

/**
 * Facebook sign-in task that reports busy state to a FacebookLoginController. It calls
 * setBusy(false) after the superclass pre-execute step and setBusy(true) after the superclass
 * handles the result.
 */
public final class NotifyingLoginTask extends FacebookSignInTask {
	
	final FacebookLoginController listener;

	public NotifyingLoginTask(String fbAccessToken, AbstractActivity activity, boolean displayProgressDialog, FacebookLoginController listener) {
		super(fbAccessToken, activity, displayProgressDialog);
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		onSignInResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		listener.setBusy(false);
	}

	@Override
	protected void onSignInResult(Integer status) {
		super.onSignInResult(status);
		listener.setBusy(true);
	}
}
