/*
 * Serializable record of one album photo: its id, thumbnail and source paths, and a selection
 * flag.
 */
package com.welsatec.teacher.activity.doc.album;

import java.io.Serializable;

/**
 * 照片实体对象
 */
public class ImageItem implements Serializable{  
    
	private static final long serialVersionUID = -7188270558443739436L;
	
	public String imageId;
    public String thumbnailPath;
    public String sourcePath;
    public boolean isSelected = false;
}
