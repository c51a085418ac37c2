/*
 * Supplies the views for the highlights list, one thumbnail button per entry in the fragment's
 * button list. Each row is sized to the fragment's per-position cell height and loads its image
 * through the activity's image loader. New rows are inflated with a fresh id taken from the game
 * page activity. Positions index fragment.buttons directly, so that list and the adapter's backing
 * list must stay in step.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalsavan.gtv.activity.game_page.ButtonData;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.HighlightsFragment;
import com.zalsavan.gtv.view.PlayThumbnail;

import java.util.List;
import java.util.logging.Level;

public class HighlightAdapter extends ArrayAdapter<ButtonData> {
	public HighlightAdapter(HighlightsFragment fragment, Context context, List<ButtonData> objects) {
		super(context, LayoutResources.game_page_button, objects);
		this.fragment = fragment;
	}

	final HighlightsFragment fragment;

	@Override
    public View getView(int position, View buttonView, ViewGroup parent) {
    	View view = buttonView;
        try {
        	// Recycled views are reused; a missing view, or one for an item with no thumbnail, is inflated.
        	if (view == null || ((MediaItem)fragment.buttons.get(position).getData()).getThumbnail() == null) {
        		view = createButtonView(parent);
        	}
            
        	// update view for data
        	PlayThumbnail thumb = (PlayThumbnail)view;
        	ViewGroup.LayoutParams lp = thumb.getLayoutParams();
        	if (lp != null) {
        		// The height is only set when the view already carries layout params; a view
        		// without them keeps its inflated size.
        		lp.height = fragment.getCellHeight(position);
        	}
        	
        	ButtonData bd = fragment.buttons.get(position);
        	MediaItem hl = (MediaItem)bd.getData();
    		String thumbUrl = hl.getThumbnail();
        	// A null thumbnail leaves the freshly inflated view without a loaded image.
        	if (thumbUrl != null) {
        		thumb.setImageUrl(thumbUrl, fragment.getFragsActivity().getImageLoader());
        	}
    		
    		return view;
        } catch (Throwable e) {
        	fragment.getLogger().log(Level.SEVERE, "Cannot get view: ", e);
        }
        
        return view;
    }
    
	/**
	 * Inflates without attaching to the parent, which keeps the parent's layout params but leaves
	 * the adding to the list. When the fragment has no activity, the view keeps the id from its
	 * layout.
	 */
	private View createButtonView(ViewGroup parent) {
		View view;
		Context context = getContext();
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = vi.inflate(LayoutResources.highlight_button, parent, false);
		if (view == null) {
			return null;
		}

		GamePageActivity fragsActivity = fragment.getFragsActivity();
		if (fragsActivity != null) {
			view.setId(fragsActivity.nextId());
		}
		
    	return view;
	}
}
