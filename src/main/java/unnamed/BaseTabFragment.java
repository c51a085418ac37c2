package unnamed;

import android.support.v4.app.Fragment;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.Date;
import java.util.logging.Logger;

/**
 * Base class for fragments hosted by an {@link AbstractActivity}.
 */
public abstract class BaseTabFragment extends Fragment {
   /**
    * Returns the logger for this fragment, kept at the application's log level.
    * @return the logger named after this class
    */
   protected Logger getLogger() {
      // Names end in ":zalsavan", so ZalsavanLogHandler, which keeps records from loggers ending in
      // "zalsavan", picks these up.
      Logger logger = Logger.getLogger(this.logName);
      // Re-applied on every call so a change to the app log level takes effect on the next call.
      if(logger.getLevel() != App.getLogLevel()) {
         logger.setLevel(App.getLogLevel());
      }

      return logger;
   }

   /**
    * Returns the host activity associated with this fragment.
    *
    * @return the activity.
    */
   public AbstractActivity getFragsActivity() {
      // Null when the fragment is not attached. Throws ClassCastException if the host is not an
      // AbstractActivity.
      return (AbstractActivity) this.getActivity();
   }

   /**
    * Returns the current time as corrected by the host activity.
    *
    * @return the corrected time, or the device time when there is no host activity.
    */
   protected Date getCorrectedNow() {
      AbstractActivity activity = this.getFragsActivity();
      return activity != null?activity.getServerTime():new Date();
   }

   /**
    * Returns the host activity's service.
    *
    * @return the service, or null when there is no host activity.
    */
   protected synchronized IService getService() {
      AbstractActivity activity = this.getFragsActivity();
      return activity == null?null:activity.getService();
   }

   /**
    * Returns whether this fragment is shown as tab contents.
    * @return true by default
    */
   public boolean isTabbedView() {
      return true;
   }

   /**
    * Returns true if the host activity is visible and, for tabbed views, this fragment is its current one.
    *
    * @return whether this fragment is active.
    */
   protected boolean isActive() {
      AbstractActivity activity = this.getFragsActivity();
      // A non-tabbed fragment is active whenever the activity is visible. A tabbed one must also
      // be the activity's sidebar.
      return activity != null && activity.isVisibleOnScreen()?(!this.isTabbedView()?true:this == activity.getSidebar()):false;
   }

   /**
    * Asks this fragment to take focus.
    * @return false by default
    */
   public boolean requestFocus() {
      return false;
   }

   /**
    * Returns whether this fragment has focus.
    * @return false by default
    */
   public boolean hasFocus() {
      return false;
   }

   /**
    * Reloads the data shown by this fragment.
    * @param forceRequest passed on by the caller
    */
   public abstract void doRefresh(boolean forceRequest);

   /**
    * Hook for subclasses; does nothing by default.
    */
   public void onServiceConnected() {
   }

   /**
    * Uses the runtime subclass name, so a subclass Foo logs as "Foo:zalsavan".
    */
   private String logName = this.getClass().getSimpleName() + ":zalsavan";
}
