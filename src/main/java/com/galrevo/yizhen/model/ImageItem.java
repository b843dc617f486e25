/*
 * Describes one image by id, thumbnail path and full path, with a selection flag that starts
 * false.
 */
package com.galrevo.yizhen.model;

import java.io.Serializable;

//图片对象  
public class ImageItem implements Serializable{  
    public String imageId;  
    public String thumbnailPath;  
    public String imagePath;  
    public boolean isSelected = false;  
}
