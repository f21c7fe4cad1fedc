/*
 * Timer task that, on each run, sends an HTTP request to the host typed into the owning pinger's
 * host field and appends one result line to that pinger's form. It writes "Pinging <host>" once a
 * response code arrives, or "Can't connect to <host>" on an I/O failure. Each run opens and closes
 * its own connection.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;

final class PingTask extends TimerTask
{
    private final pinger owner;

    static
    {
        CalraRel.classLoaded("dj");
    }

    PingTask(pinger midlet)
    {
        super();
        owner = midlet;
    }

    public final void run()
    {
        HttpConnection httpconnection = null;
        try
        {
            httpconnection = (HttpConnection)Connector.open((new StringBuffer("http://")).append(pinger.getHostField(owner).getString()).toString());
            // Reading the response code makes the request actually go out and wait for a reply, so
            // an unreachable host raises IOException here and skips the success line.
            httpconnection.getResponseCode();
            pinger.getForm(owner).append((new StringBuffer("Pinging ")).append(pinger.getHostField(owner).getString()).append("\n").toString());
        }
        catch(IOException e)
        {
            pinger.getForm(owner).append((new StringBuffer("Can't connect to ")).append(pinger.getHostField(owner).getString()).append("\n").toString());
        }
        finally
        {
            // The close runs on both paths; the null check covers Connector.open failing before
            // any connection existed.
            try
            {
                if (httpconnection != null)
                    httpconnection.close();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("dj");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
