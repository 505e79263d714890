package com.zenvotra.common.ease.domain;

/**
 * Plain public-field holder; nothing here validates or sets defaults.
 */
public class VideoEntity {
	/**
	 * 文件名称
	 */
	public String title;
	
	/**
	 * 视频时长
	 */
	public int duration;
	
	/**
	 * 文件路径
	 */
	public String filePath;
	
	/**
	 * 被占用空间
	 */
	public int size;
	
	/**
	 * ID
	 */
	public int ID;
}
