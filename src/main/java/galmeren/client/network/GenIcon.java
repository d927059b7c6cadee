package galmeren.client.network;

import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * Contract for node icons that paint onto a Graphics and can be resized.
 */
public interface GenIcon {
	/**
	 * 获得绘制的图标
	 */
	public ImageIcon getIcon();

	/**
	 * 改变大小
	 * 
	 * @param sign
	 */
	public void changeSize(int sign);

	/**
	 * 绘制
	 * 
	 * @param g
	 * @param objSearch
	 */
	public void draw(Graphics g, Object objSearch);

	/**
	 * 是否显示labelText
	 * 
	 * @param flag
	 */
	public void setLabelVisible(boolean flag);

}
