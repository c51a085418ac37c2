package unnamed;

public interface ItemToggleListener extends BaseListener {

    /**
     * Receives the item and its new selected state.
     */
    public void onItemToggled(ImageCacheRequest item, boolean selected);
}
