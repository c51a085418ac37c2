package unnamed;

import android.webkit.WebView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyActivity;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

/**
 * Extends the shared web view client so the fantasy activity records whether its page finished
 * loading or failed. In both cases the base class runs first and the activity's loading flag is
 * then cleared. Only the page-loaded flag tells success apart from an error.
 */
public class FantasyWebViewClient
	extends ZalsavanWebViewClient
	{
		final FantasyActivity activity;
		
		public FantasyWebViewClient( FantasyActivity activity, AbstractActivity delegate )
		{
			super( delegate );
			
			this.activity = activity;
		}
		
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished( view, url );
			
			FantasyActivity.setPageLoaded( activity, true );
			
			FantasyActivity.setLoading( activity, false );
		}
		
		
		@Override
		public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
		{
			super.onReceivedError( view, errorCode, description, failingUrl );
			
			FantasyActivity.setPageLoaded( activity, false );
			
			FantasyActivity.setLoading( activity, false );
		}
		
	}
