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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper
{
    private static String userAgent;

    /**
     * Issues a GET and returns the entity's declared length, or -1 for a null URL, a non-2xx
     * status or any failure. The entity may also report a negative length when it is unknown.
     */
    public static long getContentLength2(Context paramContext, String paramString)
    {
        if (paramString == null)
            return -1L;
        HttpGet localHttpGet = null;
        DefaultHttpClient localDefaultHttpClient = null;
        try
        {
            localDefaultHttpClient = createDefaultClient(paramContext);
            localHttpGet = new HttpGet(paramString);
            HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpGet);
            int i = localHttpResponse.getStatusLine().getStatusCode();
            if ((i < 200) || (i >= 300))
                return -1L;
            return localHttpResponse.getEntity().getContentLength();
        }
        catch (Throwable localThrowable)
        {
            // Every failure, including unchecked errors, is logged and reported as -1 rather than
            // thrown.
            Logger.error("net_", HttpHelper.class, localThrowable);
            return -1L;
        }
        finally
        {
            // Release the request and the connection in every case
            if (localHttpGet != null)
            {
                // Each cleanup step has its own catch, so a failing abort cannot skip the shutdown
                // or replace the value already returned.
                try
                {
                    // Aborting drops the connection without reading the body, so only the headers
                    // are waited for.
                    localHttpGet.abort();
                }
                catch (Throwable localThrowable1)
                {
                    Logger.error("net_", HttpHelper.class, localThrowable1);
                }
            }
            if (localDefaultHttpClient != null)
            {
                try
                {
                    // Each call builds its own client, so shutting its manager down frees that
                    // call's sockets.
                    localDefaultHttpClient.getConnectionManager().shutdown();
                }
                catch (Throwable localThrowable2)
                {
                    Logger.error("net_", HttpHelper.class, localThrowable2);
                }
            }
        }
    }

    /**
     * The value is cached only once building it succeeds; on failure "" is returned and the next
     * call tries again.
     */
    public static String getUserAgent()
    {
        if (userAgent == null)
        {
            try
            {
                userAgent = new StringBuilder(256).append("Mozilla/5.0 (Linux; U; Android ").append(Build.VERSION.RELEASE).append("; ").append(DeviceInfo.getLocale().toLowerCase()).append("; ").append(DeviceInfo.getModel()).append(" Build/").append(Build.ID).append(") AppleWebkit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1").toString();
            }
            catch (Throwable localThrowable)
            {
                Logger.error("net_", HttpHelper.class, localThrowable);
                return "";
            }
        }
        return userAgent;
    }

    public static DefaultHttpClient createClient(Context paramContext, RedirectListener paramRedirectListener)
    {
        DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient(createParams(paramContext));
        RedirectHandler localRedirectHandler = new RedirectHandler(paramRedirectListener);
        localDefaultHttpClient.setRedirectHandler(localRedirectHandler);
        return localDefaultHttpClient;
    }

    public static HttpParams createParams(Context paramContext)
    {
        BasicHttpParams localBasicHttpParams = new BasicHttpParams();
        // Waits at most 1 s for a pooled connection, 5 s to connect and 10 s between reads.
        ConnManagerParams.setTimeout(localBasicHttpParams, 1000L);
        HttpConnectionParams.setConnectionTimeout(localBasicHttpParams, 5000);
        HttpConnectionParams.setSoTimeout(localBasicHttpParams, 10000);
        HttpClientParams.setRedirecting(localBasicHttpParams, true);
        HttpProtocolParams.setUserAgent(localBasicHttpParams, getUserAgent());
        String str = ApnUtils.getApnName(paramContext);
        Logger.debug("net_", HttpHelper.class, "apn: %s", str);
        // cmwap connections go through the carrier's WAP gateway
        if (str.equals("cmwap"))
            localBasicHttpParams.setParameter("http.route.default-proxy", new HttpHost("10.0.0.172", 80, null));
        return localBasicHttpParams;
    }

    /**
     * Not symmetric: after a case-insensitive match, it also accepts the first URL containing the
     * second's path and host.
     */
    public static boolean isSameUrl(String paramString1, String paramString2)
    {
        if ((paramString1 != null) && (paramString2 != null))
        {
            try
            {
                String str1 = paramString1.trim();
                String str2 = paramString2.trim();
                if ((str1.length() == 0) || (str2.length() == 0))
                    return false;
                if (str1.equalsIgnoreCase(str2))
                    return true;
                Uri localUri = Uri.parse(str2);
                // A URL without a path or host makes contains throw; that is caught below and
                // yields false.
                if (str1.contains(localUri.getPath()) && str1.contains(localUri.getHost()))
                    return true;
            }
            catch (Throwable localThrowable)
            {
                Logger.error("net_", HttpHelper.class, localThrowable);
            }
        }
        return false;
    }

    public static DefaultHttpClient createDefaultClient(Context paramContext)
    {
        return createClient(paramContext, null);
    }
}
