package com.vallatro.util;

public class NewsURLManager
{
    public static String formatNewsEdgeURL(String link)
    {
        if (link == null)
        {
            return null;
        }
        link = link.trim();
        if (link.indexOf("://") < 0)
        {
            return "http://" + link;
        }
        return link;
    }
}
