package me.gall.verdandi;

import java.io.InputStream;

public interface IGraphics {

  /**
   * These are the values for the direction argument of drawImageScaled.
   */
  public static final int VERTICAL   = 0;
  public static final int HORIZONTAL = 1;

  /**
   * 创建图片
   *
   * @param width 宽度，单位：像素
   * @param height 高度
   * @return 返回新建的图片
   */
  public com.app.display.Image createImage(int width,
                                              int height);

  /**
   * 加载图片
   *
   * @param stream 图片数据流
   * @param category 对应的图片类型
   * @return 返回加载的图片
   */
  public com.app.display.Image loadImage(InputStream stream,
                                            int category);

  /**
   * 绘制图片
   *
   * @param image 图片
   * @param x 绘制的X位置
   * @param y 绘制的Y位置
   */
  public void drawImage(com.app.display.Graphics g,
                        com.app.display.Image image,
                        int x,
                        int y);
  
  /**
   * 绘制图片
   *
   * @param image 图片
   * @param x 绘制的X位置
   * @param y 绘制的Y位置
   * @param direction 方向（VERTICAL 或 HORIZONTAL）
   */
  public void drawImageScaled(com.app.display.Graphics g,
                              com.app.display.Image image,
                              int x,
                              int y,
                              int direction);
  
  /**
   * 绘制图片
   *
   * @param image 图片
   * @param srcX 图片切割的位置x
   * @param srcY 图片切割的位置y
   * @param w 图片切割的宽度
   * @param h 图片切割的高度
   */
  public void drawImageRegion(com.app.display.Graphics g,
                              com.app.display.Image image,
                              int srcX, 
                              int srcY, 
                              int w, 
                              int h);
  
  /**
   * 绘制翻转的图片区域
   *
   * @param g graphics图层
   * @param image 图片
   * @param imageId 图片id
   * @param frameIndex 帧索引
   * @param imageW 图片宽度
   * @param imageH 图片高度
   * @param flipOrientation 是否翻转
   */
  public void drawImageRegionFlipped(com.app.display.Graphics g,
                                     com.app.display.Image image,
                                     int imageId,
                                     int frameIndex,
                                     int imageW,
                                     int imageH,
                                     boolean flipOrientation);
  
  /**
   * 销毁图片
   *
   * @param image 需要销毁的图片
   */
  public void disposeImage(com.app.display.Image image);
  
  /**
   * 绘制图片
   *
   * @param g graphics图层
   * @param image 图片对象
   * @param imageWidth 图片宽度
   * @param imageHeight 图片高度
   * @param degree 旋转的角度
   */
	void drawImageRotated(com.app.display.Graphics g, com.app.display.Image image,
			int imageWidth, int imageHeight, int degree);
	
	/**
	 * This loads from a path rather than a stream, and unlike loadImage it takes no category.
	 */
	public com.app.display.Image loadImageFromPath(String path);
	
	public com.app.display.Image createImageWithColor(int width, int height, int color);
}
