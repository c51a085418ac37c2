/*
 * Ties web page load events to the game page fragment's display state. A finished load reveals the
 * content unless the superclass reports an error. A received error swaps the web view for the
 * loading layout, with the spinner hidden and a retry message shown. Both callbacks run the
 * superclass handling first, so its error state is set before it is checked here.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.game_page.GamePageWebViewFragment;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.logging.Level;

public class GameWebViewClient extends ZalsavanWebViewClient {
	final GamePageWebViewFragment fragment;

	public GameWebViewClient(GamePageWebViewFragment fragment, AbstractActivity activity) {
		super(activity, fragment);
		this.fragment = fragment;
	}

	@Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        fragment.getLogger().info(fragment.getCategoryTypeText() + ": onPageFinished()");

        // hasError() is read after super.onPageFinished, so a page whose load already failed keeps
        // showing the error message, not blank content.
        if (!hasError()) {
        	fragment.showContent();
        }
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	super.onReceivedError(view, errorCode, description, failingUrl);
    	
    	feedType();
    }

	/**
	 * Shows the loading layout again but turns it into an error panel. The web view is set to GONE
	 * and the spinner is hidden, so only the text asking for a refresh stays visible. Any failure,
	 * such as a missing child view, is only logged.
	 */
	private void feedType() {
		try {
			fragment.getLogger().info("showing error");
			fragment.loadingLayout.setVisibility(View.VISIBLE);
			fragment.webView.setVisibility(View.GONE);
			ProgressBar spinnerView = (ProgressBar)fragment.loadingLayout.findViewById(ViewIds.spinner);
			spinnerView.setVisibility(View.GONE);
			TextView messageView = (TextView)fragment.loadingLayout.findViewById(ViewIds.loading_msg);
			messageView.setText("Download failed. Please click the 'refresh' icon.");
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}
}
