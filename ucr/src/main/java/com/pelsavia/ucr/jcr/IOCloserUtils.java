package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UCRLogger;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and readers without failing: a null argument is ignored, and a failure to close
 * is only logged.
 */
public class IOCloserUtils
{
    private IOCloserUtils()
    {
    }

    public static void close(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
                UCRLogger.getLog().debug("Failed to close " + closeable, e);
            }
        }
    }
}
