/*
 * Makes the learn-more page's WebView visible once a page finishes loading, then hands the event
 * to ZalsavanWebViewClient.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyLearnMoreActivity;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

public class FantasyLearnMoreWebViewClient
        extends ZalsavanWebViewClient
{
    final FantasyLearnMoreActivity activity;

    public FantasyLearnMoreWebViewClient(FantasyLearnMoreActivity activity, AbstractActivity a)
    {
        super(a);
        // The learn-more activity is stored here and used to reach its WebView; the activity
        // passed as the second argument goes to the superclass.
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, final String url)
    {
        activity.getLogger().info("page finished");
        FantasyLearnMoreActivity.getWebView(activity).setVisibility(View.VISIBLE);
        FantasyLearnMoreActivity.getWebView(activity).requestLayout();
        // isShown is also false while an ancestor is hidden, so visibility and layout are
        // requested once more and logged; no further retries follow.
        if (!FantasyLearnMoreActivity.getWebView(activity).isShown())
        {
            activity.getLogger().info("web view not shown; trying again");
            FantasyLearnMoreActivity.getWebView(activity).setVisibility(View.VISIBLE);
            FantasyLearnMoreActivity.getWebView(activity).requestLayout();
        }
        super.onPageFinished(view, url);
    }
}
