/*
 * A CountDownTimer that nudges a ScrollView on every tick and does nothing on finish. The number
 * of ticks follows from the duration and interval passed to the constructor.
 */
package unnamed;

import android.os.CountDownTimer;
import android.widget.ScrollView;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

/*
 * Scrolls the view up by a twentieth of the given step on each tick.
 */
public class ScrollStepTimer extends CountDownTimer
{
    final TVProviderFragment fragment;
    final ScrollView scrollView;
    final int scrollStep;

    public ScrollStepTimer( final TVProviderFragment fragment, final long millisInFuture, final long countDownInterval,
            final ScrollView scrollView, final int scrollStep )
    {
        super( millisInFuture, countDownInterval );
        this.fragment = fragment;
        this.scrollView = scrollView;
        this.scrollStep = scrollStep;
    }

    @Override
    public void onFinish()
    {
        // do nothing
    }

    @Override
    public void onTick( final long millisUntilFinished )
    {
    	// Integer division. A step of 300 moves 15 pixels per tick, and 20 ticks cover 300. A step
    	// of 310 still moves 15, so 10 pixels are lost. Any step under 20 gives 0, and the view
    	// does not move.
    	int stepSize = scrollStep / 20;
    	int d = scrollView.getScrollY();
        final int newY = d - stepSize;
        // x is fixed at 0, so any horizontal offset is reset on each tick.
        scrollView.scrollTo( 0, newY );
    } // onTick
} // ScrollStepTimer
