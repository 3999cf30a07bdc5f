/*
 * Integer codes for the three states a point can be in: normal, selected or wrongly selected.
 */
package com.velvinex.eardoctor.common;

public class Constants {
	/**
	 * 点初始状态
	 */
	public static final int POINT_STATE_NORMAL = 0;
	/**
	 * 点已经选中状态
	 */
	public static final int POINT_STATE_SELECTED = 1;
	/**
	 * 点错误选中状态
	 */
	public static final int POINT_STATE_WRONG = 2;

}
