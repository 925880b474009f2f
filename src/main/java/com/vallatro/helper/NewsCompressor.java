/*
 * Turns a collection into GZIP-compressed Java serialization bytes by copying it into an
 * ArrayList, so readers always get that type, and writing it through an object stream; an
 * IOException is printed and yields null.
 */
package com.vallatro.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.GZIPOutputStream;

public class NewsCompressor
{
    public static byte[] compress(Collection<?> news)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
            out.writeObject(new ArrayList<Object>(news));
            // Closing writes the GZIP trailer before the buffer is read.
            out.close();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            System.out.println("NewsCompressor.compress - " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
