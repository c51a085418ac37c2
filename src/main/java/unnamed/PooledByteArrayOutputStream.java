/*
 * Backs a ByteArrayOutputStream with buffers borrowed from a Volley ByteArrayPool. It returns the
 * buffer to the pool on close and whenever it grows, so the stream must be closed to hand its last
 * buffer back.
 */
package unnamed;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream
{

    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool bufferpool, int i)
    {
        pool = bufferpool;
        // A size hint below 256 still asks the pool for at least 256 bytes.
        buf = pool.getBuf(Math.max(i, 256));
    }

    @Override
    public void close()
        throws IOException
    {
        pool.returnBuf(buf);
        // The buffer is cleared after it goes back to the pool, so it cannot be used once another
        // user has it.
        buf = null;
        super.close();
    }

    @Override
    public void finalize()
    {
        pool.returnBuf(buf);
    }

    /**
     * Grows to twice the needed size from the pool. With count 200 and a 100-byte write on a
     * 256-byte buffer, it asks for 600, copies the 200 used bytes and returns the old buffer.
     */
    private void ensureCapacity(int i)
    {
        if(count + i > buf.length)
        {
            byte abyte0[] = pool.getBuf((count + i) * 2);
            System.arraycopy(buf, 0, abyte0, 0, count);
            pool.returnBuf(buf);
            buf = abyte0;
        }
    }

    @Override
    public synchronized void write(byte abyte0[], int i, int j)
    {
        // Capacity is ensured first, so the parent write never has to grow the buffer with a
        // non-pooled array.
        ensureCapacity(j);
        super.write(abyte0, i, j);
    }

    @Override
    public synchronized void write(int i)
    {
        ensureCapacity(1);
        super.write(i);
    }
}
