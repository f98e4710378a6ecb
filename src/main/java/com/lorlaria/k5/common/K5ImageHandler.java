package com.lorlaria.k5.common;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JApplet;

/**
* Manages images of a certain format in a particular resource directory
*/

public class K5ImageHandler {

    private JApplet fApplet;
    private String fPath;
    private Map fImageMap;    // map from file name to cached java.awt.Image
    
    public K5ImageHandler(JApplet iApplet, String iPath) {
        fApplet = iApplet;
        fPath = iPath;
        fImageMap = Collections.synchronizedMap(new HashMap());
    }
    
    /**
     * Toolkit.getImage loads lazily, so callers drawing these images pass the applet as the
     * observer.
     */
    public ImageObserver getImageObserver() {
        return fApplet;
    }
    
    /**
     * @param iImageName requested image's file name, without suffix
     * @return java.awt.Image else null if image not found
     */
    public Image getImageByName(String iImageName) {
        return getImageByName(iImageName, "gif");
    }

    public Image getImageByName(String iImageName, String iSuffix) {
        // The suffix is appended with a dot, e.g. "arrow" with the default "gif" gives
        // "arrow.gif".
        String imageName = iImageName + "." + iSuffix;
        if (fImageMap.containsKey(imageName)) {
            return (Image)fImageMap.get(imageName);
        }
        // The name is resolved by Class.getResource, so a relative fPath is taken from this
        // class's package. A missing image is not cached, so every later request looks it up
        // again.
        URL url = K5ImageHandler.class.getResource(fPath + imageName);
        if (url != null) {
            Image newImage = Toolkit.getDefaultToolkit().getImage(url);
            fImageMap.put(imageName, newImage);
            return newImage;
        }
        return null;
    }
}
