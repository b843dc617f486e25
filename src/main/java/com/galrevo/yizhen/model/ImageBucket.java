/*
 * Groups image items under one folder name, with a count that starts at zero.
 */
package com.galrevo.yizhen.model;

import java.util.List;

//图片的文件夹对象  
public class ImageBucket {  
    public int count = 0;  
    public String bucketName;  
    public List<ImageItem> imageList;  
}
