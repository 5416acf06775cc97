/*
 * Plain curve pen using PaintTool unchanged; toString prints its properties.
 */
package com.melretro.wkpaintview.painttools;

/**
 * @类说明： 钢笔类
 */
public class PlainPenTool extends PaintTool {

	public PlainPenTool(PenProp penProp) {
		super(penProp);
	}

	@Override
	public String toString() {
		return getPenProp().toString();
	}
}
