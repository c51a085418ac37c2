/*
 * Lets the pager adapter read a tab fragment's name, type number and resource number, and switch
 * prefetch mode on or off.
 */
package unnamed;

//======================================================================================================================
public interface TabFragment
{
    void isPrefetch(boolean _isPrefetch);
    String getFragName();
    int getFragTypeNum();
    int getDynamicResNum();
}
