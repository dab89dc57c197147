/*
 * Serializable holder for one template: a category, an image path, a bitmap and a list of strings.
 */
package com.dorrerio.smsfriend.net;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateData implements Serializable {
    public Bitmap currentBitmap;
    private static final long serialVersionUID = -6770885961520137056L;
    public String category;
    public String imagePath;
    /**
     * Starts as an empty list, never null.
     */
    public ArrayList<String> textSets = new ArrayList<String>();
}
