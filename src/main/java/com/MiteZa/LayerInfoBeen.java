/*
 * Plain holder for one layer's name, id, color, line thickness, line type, and lock, current and
 * visible flags; LayerAdapter reads it to draw a row and writes its flags and color directly when
 * that row's controls are used.
 */
package com.MiteZa;

public class LayerInfoBeen {

	private String name; // 图层名称
    private int id;
	private int color; // 图层颜色
	private double lineThickness; // 线宽
	private String lineType; // 线型
	private boolean isLock; // 是否上锁
	/**
	 * After a name tap in LayerAdapter, exactly one layer in the list has this set.
	 */
	private boolean isCurrent;
	private boolean isVisble;//是否显示

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public double getLineThickness() {
		return lineThickness;
	}

	public void setLineThickness(double val) {
		this.lineThickness = val;
	}

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String val) {
		this.lineType = val;
	}

	public boolean isLock() {
		return isLock;
	}

	public boolean isCurrent() {
		return isCurrent;
	}

	public void setCurrent(boolean val) {
		this.isCurrent = val;
	}

	public boolean isVisble() {
		return isVisble;
	}

	public void setVisble(boolean val) {
		this.isVisble = val;
	}
    
	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
