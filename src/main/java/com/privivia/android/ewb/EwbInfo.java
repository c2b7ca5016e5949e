/*
 * Drawing attributes of one whiteboard shape: colors, line and fill style, owner, ids, page, scale
 * and offset. The no-argument constructor keeps the defaults, a red frame with line width 2. The
 * copy constructor makes a new local shape from an existing attribute set, taking its style but
 * setting the current user as owner and a fresh id from a class-wide counter. Everything else is
 * plain getters and setters.
 */
package com.privivia.android.ewb;

import android.graphics.Color;
import android.graphics.PointF;

import com.privivia.android.ActiveMeeting7.UserStatus;

/**
 * 电子白板图形属性
 */
public class EwbInfo {

	/**
	 * Shared by all instances and advanced only under the class lock, so the first copied shape
	 * gets id 1, the next 2, and so on.
	 */
	private static int mNextId = 1;	//本地新建图形的编号

	private int frameColor = Color.RED;
	private int lineStyle = 0;
	private int lineWidth = 2;
	private int fillColor = 0;
	private int fillStyle = 0;
	private int userId = 0;
	private int id = 0;
	private int status = 0;
	private int ewbId = 0;
	private int pageOwenTo = 0;
	private int type = 0;
	private float scaleX = 1;
	private float scaleY = 1;
	/**
	 * Each shape starts with its own zero offset.
	 */
	private PointF offPoint = new PointF(0, 0);
	private boolean isBackground = false;

	public EwbInfo() {
	}

	// 由当前属性新建本地图形：属于我，编号新分配
	public EwbInfo(EwbInfo info) {
		// userId and id are not taken from the source; both are set below.
		frameColor = info.frameColor;
		lineStyle = info.lineStyle;
		lineWidth = info.lineWidth;
		fillColor = info.fillColor;
		fillStyle = info.fillStyle;
		status = info.status;
		ewbId = info.ewbId;
		pageOwenTo = info.pageOwenTo;
		type = info.type;
		scaleX = info.scaleX;
		scaleY = info.scaleY;
		// A new PointF is made so that moving this shape's offset leaves the source's offset
		// alone.
		offPoint = new PointF(info.offPoint.x, info.offPoint.y);
		isBackground = info.isBackground;
		userId = UserStatus.mMyUserID;
		// The class lock makes reading and incrementing one step, so shapes created on different
		// threads never receive the same id.
		synchronized (EwbInfo.class) {
			id = mNextId++;
		}
	}

	public int getFrameColor() {
		return frameColor;
	}

	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public int getFillStyle() {
		return fillStyle;
	}

	public void setFillStyle(int fillStyle) {
		this.fillStyle = fillStyle;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getEwbId() {
		return ewbId;
	}

	public void setEwbId(int ewbId) {
		this.ewbId = ewbId;
	}

	public int getPageOwenTo() {
		return pageOwenTo;
	}

	public void setPageOwenTo(int pageOwenTo) {
		this.pageOwenTo = pageOwenTo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	/**
	 * Returns the live PointF, not a copy, so a caller that changes it changes this shape's
	 * offset.
	 */
	public PointF getOffPoint() {
		return offPoint;
	}

	public boolean getIsBackground() {
		return isBackground;
	}
}
