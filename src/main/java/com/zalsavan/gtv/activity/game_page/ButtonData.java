/*
 * A button entry of a game-page tab: a type plus optional data, with a visibility flag that can be
 * true for only five of the eight types. Equality and hash use type and data only, so two entries
 * that differ just in visibility count as the same button.
 */
package com.zalsavan.gtv.activity.game_page;

public class ButtonData {

    private ButtonData.BUTTON_TYPE type;
    private Object data;
    private boolean visible;

    public ButtonData(ButtonData.BUTTON_TYPE type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ButtonData that = (ButtonData) o;

        if (type != that.type) return false;
        // Null data equals only null data; the visible flag plays no part.
        return !(data != null ? !data.equals(that.data) : that.data != null);

    }

    @Override
    public int hashCode() {
        // Combines type and data with factor 31, matching the fields equals compares.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    public boolean isVisibleType(){
        return ButtonData.BUTTON_TYPE.TV_LISTINGS  == type  ||
                ButtonData.BUTTON_TYPE.ONLINE_RESOURCE == type  ||
                ButtonData.BUTTON_TYPE.FIND_LOCAL_BAR  == type ||
                ButtonData.BUTTON_TYPE.HIGHLIGHT  == type ||
                ButtonData.BUTTON_TYPE.SLING  == type;
    }

    public ButtonData.BUTTON_TYPE getType() {
        return type;
    }

    public boolean isVisible() {
        return visible && isVisibleType();
    }

    void setVisible(boolean visible) {
        // Setting visible on a type outside isVisibleType stores false, so LIVE_TV, for example,
        // always stays hidden.
        this.visible = isVisibleType() && visible;
    }

    public enum BUTTON_TYPE {
        SET_TV_PROVIDER, LIVE_TV, DVR, TV_LISTINGS, ONLINE_RESOURCE, FIND_LOCAL_BAR, HIGHLIGHT, SLING
    }
}
