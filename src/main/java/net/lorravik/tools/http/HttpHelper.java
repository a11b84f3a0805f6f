/*
 * Performs HTTP work for an Android app through Apache HttpClient. createParams builds the shared
 * settings: timeouts, redirects, a User-Agent built from device data and a proxy route chosen by
 * APN name. createClient wraps those settings in a DefaultHttpClient with a RedirectHandler, and
 * createDefaultClient does the same with no listener. getContentLength2 uses such a client to send
 * a GET and report the body length, and isSameUrl compares two URLs loosely.
 */
package net.lorravik.tools.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import net.lorravik.tools.core.util.log.Logger;
import net.lorravik.tools.sdk.base.device.DeviceInfo;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper
{
    /**
     * Cached by getUserAgent after the first successful build and shared by every client that
     * createParams sets up.
     */
    private static String userAgent;

    /**
     * Gives -1 for a null URL, a status outside 200..299 (for example 404) or any thrown error;
     * otherwise it gives the entity's reported length, which the entity itself may report as
     * negative when unknown.
     */
    public static long getContentLength2(Context context, String url)
    {
        if (url == null)
            return -1L;
        HttpGet request = null;
        DefaultHttpClient client = null;
        try
        {
            client = createDefaultClient(context);
            request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if ((statusCode < 200) || (statusCode >= 300))
                return -1L;
            return response.getEntity().getContentLength();
        }
        catch (Throwable e)
        {
            Logger.error("net_", HttpHelper.class, e);
            return -1L;
        }
        finally
        {
            // Release the request and the connection in every case
            if (request != null)
            {
                try
                {
                    request.abort();
                }
                catch (Throwable e1)
                {
                    Logger.error("net_", HttpHelper.class, e1);
                }
            }
            if (client != null)
            {
                try
                {
                    client.getConnectionManager().shutdown();
                }
                catch (Throwable e2)
                {
                    Logger.error("net_", HttpHelper.class, e2);
                }
            }
        }
    }

    public static String getUserAgent()
    {
        // A failed build leaves the field null and returns "", so the next call tries again.
        if (userAgent == null)
        {
            try
            {
                userAgent = new StringBuilder(256).append("Mozilla/5.0 (Linux; U; Android ").append(Build.VERSION.RELEASE).append("; ").append(DeviceInfo.getLocale().toLowerCase()).append("; ").append(DeviceInfo.getModel()).append(" Build/").append(Build.ID).append(") AppleWebkit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1").toString();
            }
            catch (Throwable e)
            {
                Logger.error("net_", HttpHelper.class, e);
                return "";
            }
        }
        return userAgent;
    }

    public static DefaultHttpClient createClient(Context context, RedirectListener listener)
    {
        DefaultHttpClient client = new DefaultHttpClient(createParams(context));
        client.setRedirectHandler(new RedirectHandler(listener));
        return client;
    }

    public static HttpParams createParams(Context context)
    {
        BasicHttpParams params = new BasicHttpParams();
        // Waits at most 1000 ms for a pooled connection, 5000 ms to connect and 10000 ms between
        // reads.
        ConnManagerParams.setTimeout(params, 1000L);
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpClientParams.setRedirecting(params, true);
        HttpProtocolParams.setUserAgent(params, getUserAgent());
        String apnName = ApnUtils.getApnName(context);
        Logger.debug("net_", HttpHelper.class, "apn: %s", apnName);
        // cmwap connections go through the carrier's WAP gateway
        if (apnName.equals("cmwap"))
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172", 80, null));
        return params;
    }

    public static boolean isSameUrl(String url, String otherUrl)
    {
        if ((url != null) && (otherUrl != null))
        {
            try
            {
                String first = url.trim();
                String second = otherUrl.trim();
                if ((first.length() == 0) || (second.length() == 0))
                    return false;
                if (first.equalsIgnoreCase(second))
                    return true;
                Uri uri = Uri.parse(second);
                // If the second URL has no path or host, contains receives null and throws, and
                // the catch block then leads to false.
                if (first.contains(uri.getPath()) && first.contains(uri.getHost()))
                    return true;
            }
            catch (Throwable e)
            {
                Logger.error("net_", HttpHelper.class, e);
            }
        }
        return false;
    }

    public static DefaultHttpClient createDefaultClient(Context context)
    {
        // Passes a null listener, so the RedirectHandler is built with no callback.
        return createClient(context, null);
    }
}
