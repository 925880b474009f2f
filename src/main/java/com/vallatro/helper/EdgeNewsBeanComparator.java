/*
 * Orders Long news IDs descending: the larger ID sorts first and equal IDs compare as 0; a null
 * argument fails on unboxing.
 */
package com.vallatro.helper;

import java.util.Comparator;

public class EdgeNewsBeanComparator implements Comparator<Long>
{

    public EdgeNewsBeanComparator()
    {

    }

    
    public int compare(Long newsID1, Long newsID2)
    {
        if(newsID1 > newsID2)
        {
          return -1;
        }
        else if(newsID1.equals(newsID2))
        {
          return 0;
        }
        return 1;
    }

}
