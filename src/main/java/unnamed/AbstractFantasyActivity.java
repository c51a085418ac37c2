package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

/**
 * Marks the fantasy screens: AbstractActivity.getFallbackActivity sends Up and recent-task
 * launches from them to FantasyActivity.
 */
public abstract class AbstractFantasyActivity extends AbstractActivity {

    protected AbstractFantasyActivity(String title) {
        super(title);
    }
}
