/*
 * Holder for the outcome of an account connect or disconnect request, passed from the worker
 * thread to the UI thread.
 */
package unnamed;

public class AttachResult
{
    public int resultCode;
    public String message;
    public boolean disconnected;

    public AttachResult(int resultCode, String message, boolean disconnected)
    {
        this.resultCode = resultCode;
        this.message = message;
        this.disconnected = disconnected;
    }
}
