/*
 * Receives the Graph friends list for an AddFbFriendsActivity, converts each GraphUser into a
 * FacebookUser and hands the accumulated list to the activity. On a request error it turns the
 * error into a message and passes that to the activity's sendSmsVia instead. The activity is held
 * weakly, and the callback does nothing once it is collected. The activity must be an
 * AddFbFriendsActivity; otherwise the cast throws and the exception is logged like any other.
 */
package unnamed;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class FriendsCallback extends LoggingBase implements Request.GraphUserListCallback
{
    private final WeakReference<AbstractActivity> activityRef;
    /**
     * Created once and never cleared, so a second onCompleted on the same instance appends to the
     * friends already collected.
     */
    private List<FacebookUser> friends;

    public FriendsCallback(AbstractActivity activity)
    {
        friends = new ArrayList<FacebookUser>();
        activityRef = new WeakReference<AbstractActivity>(activity);
    }

    @Override
    public void onCompleted(List<GraphUser> friendsResponse, Response response)
    {
        try
        {
            final FacebookRequestError error = response.getError();
            AddFbFriendsActivity activity = (AddFbFriendsActivity) getActivity();
            if (activity != null)
            {
                if (error != null)
                {
                    getLogger().info("failed friends request: " + error);

                    String message = activity.getFacebookErrorMessage(error);
                    activity.sendSmsVia(message);
                }
                else
                {
                    getLogger().info("fb callback has friends: " + friendsResponse.size());
                    for (final GraphUser fbUser : friendsResponse)
                    {
                        final FacebookUser user = new FacebookUser(fbUser);
                        // Users without a social id are logged and dropped, so the list handed on
                        // may be shorter than friendsResponse.
                        if (user.getSid() == null)
                        {
                            getLogger().severe("Scorely user with null social id: " + user.toString());
                        }
                        else
                        {
                            friends.add(user);
                        }
                    }
                    activity.onFriendsFetched(friends);
                }
            }
        }
        catch (Throwable e)
        {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    private AbstractActivity getActivity()
    {
        return activityRef.get();
    }
}
