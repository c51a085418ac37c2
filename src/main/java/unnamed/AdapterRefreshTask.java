/*
 * Runnable posted to the UI handler after an image download; it asks one adapter to redraw its
 * rows and logs any failure through the owning cache's logger instead of letting it propagate.
 */
package unnamed;

import android.widget.BaseAdapter;

import java.util.logging.Level;

class AdapterRefreshTask implements Runnable
{
    final ImageLoadTask task;
    final BaseAdapter adapter;

    AdapterRefreshTask(ImageLoadTask task, BaseAdapter adapter)
    {
        this.task = task;
        this.adapter = adapter;
    }

    @Override
    public void run()
    {
        try
        {
            adapter.notifyDataSetChanged();
        }
        catch (Throwable t)
        {
            task.owner.getLogger().log(Level.WARNING, "problem: ", t);
        }
    }
}
