package cmb.pb.crypto;

import java.util.Hashtable;

public class UrlParser {

    private static String funcName = "WebViewFunc";
    /**
     * Throws NullPointerException for a null url; extractHost checks for null before calling this.
     */
    public static boolean isCmblsUrl(String url) {
        if(url.toLowerCase().indexOf("http://CMBLS/".toLowerCase() ) == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static String extractHost(String url) {
        String host = null;
        if(url != null && isCmblsUrl(url)) {
        host = url.substring("http://CMBLS/".length());
        int qmarkPos = host.indexOf("?");
        if(qmarkPos > 0)
        {
            host = host.substring(0, qmarkPos);    
        }
        int slashPos = host.lastIndexOf("/");
        if(qmarkPos >0)
        {
            if(slashPos <= qmarkPos)
            {
                host = host.substring(slashPos + 1,qmarkPos);
            }
        }
        
        }
        return host;
    }

    public static Hashtable parseQuery(String url) {
        Hashtable query = new Hashtable();
        
        if(url != null)
        {
            url = url.trim();
            // Only the text after the first "?" is parsed; a "?" at index 0 is removed by the next
            // step instead.
            int qm = url.indexOf("?");
            if(qm > 0)
            {
                url = url.substring(qm + 1);
            }
            if(url.startsWith("?") || url.startsWith("&"))
            {
                url = url.substring(1);
            }
            String[] vars = url.split("&");
            for(int i =0;i< vars.length ; i++)
            {
                vars[i] = vars[i].trim();
                int eqPos = vars[i].indexOf("=");
                String key = null;
                String value = null;
                // Pairs with no "=" or with an empty key are skipped. Only the first "=" splits a
                // pair, and a later duplicate overwrites an earlier one, so "a=1&b=&c&a=x=y" gives
                // a="x=y" and b="".
                if(eqPos > 0)
                {
                    key = vars[i].substring(0, eqPos);
                    if(eqPos > vars[i].length() -1)
                    {
                        value = "";
                            
                    }
                    else
                    {
                        value = vars[i].substring(eqPos + 1);
                    }
                    query.put(key, value);
                }

            }
        }
        return query;
        
    }
}
