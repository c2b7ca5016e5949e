/*
 * Builds FrameLayout.LayoutParams for the views of a meeting screen: top buttons, a bottom bar, a
 * strip of video thumbnails, split layouts of two to five video panes, and the labels and icons
 * drawn over them. The constructor takes the screen size once, reads the activity's landscape
 * flag, and derives cell sizes and margins into fields. The layout methods then build a new params
 * object on every call from the current field values. SetHeightTop and SetHeightTop1 change the
 * bar height later, so params built after them follow it. The static border and border1 are shared
 * by all instances and rewritten by each construction.
 */
package com.privivia.android.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;

import com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity;

/**
 * 所有的布局参数设置的类
 */
public class LayoutParamSet {

	/**
	 * The constructor's Context is cast to this activity type, which supplies the static
	 * orientation flag, surface list and template size, plus the image border read by
	 * fpm_zhuliuLayoutImage.
	 */
	ActiveMeeting7Activity mContext = null;
	/**
	 * Screen size in pixels as passed to the constructor; most layouts split it into panes, e.g. a
	 * 1920 by 1080 landscape screen gives 960-wide halves.
	 */
	public int width = 0;
	public int height = 0;

	/**
	 * Sizes of the area above the bottom bar and of the bar itself; every assignment sets
	 * height_top to height minus height_bottom.
	 */
	private int width_top = 0;
	private int height_top = 0;
	private int width_bottom = 0;
	private int height_bottom = 0;
	private int height_lostpack = 0;
	private int width_top_left = 0;
	private int width_top_right = 0;

	/**
	 * Unit height for the top-left buttons, each of which is twice as wide as it is tall; a tenth
	 * of h in landscape and a tenth of w in portrait.
	 */
	private int quitheightBtn = 0;

	/**
	 * One cell of the bottom-right thumbnail strip; thumbnails, labels and close buttons step
	 * leftwards from the right edge in multiples of width_video.
	 */
	public int width_video = 0;
	public int height_video = 0;

	/**
	 * Each pane of the side-by-side layout: half the width at 4:3, e.g. 960 by 720 on a 1920-wide
	 * screen.
	 */
	public int width_two = 0;
	public int height_two = 0;

	/**
	 * Three-window panes are quarter-screen cells; the right pair holds the same values as the
	 * left.
	 */
	private int width_three_left = 0;
	private int height_three_left = 0;
	private int width_three_right = 0;
	private int height_three_right = 0;

	/**
	 * Open four-window layout: a left column of three 4:3 cells, each a third of the height,
	 * beside a full-height right pane taking the remaining width.
	 */
	private int width_four_left = 0;
	private int height_four_left = 0;
	private int width_four_right = 0;
	private int height_four_right = 0;

	/**
	 * Five-window layout: the same scheme with four left cells, each a quarter of the height.
	 */
	private int width_five_left = 0;
	private int height_five_left = 0;
	private int width_five_right = 0;
	private int height_five_right = 0;

	/**
	 * Replaced by border when that is positive, else kept at 15, so very short screens still get a
	 * margin.
	 */
	public int bordermargin = 15;
	/**
	 * Static, so each construction overwrites it for all instances and for the static
	 * fpm_view_location; it is 3 percent of the height.
	 */
	public static int border = 0;
	public static int border1 = 0;

	/**
	 * Example, landscape 1920 by 1080: border 32, quitheightBtn 108, h/7 = 154 clamped to a 140
	 * bar, thumbnails 320 by 240, height_top 940, four-window cells 480 by 360 beside a 1440 pane,
	 * five-window cells 360 by 270. Portrait 1080 by 1920 gives border 57, a 320 bar and 270 by
	 * 360 thumbnails.
	 */
	public LayoutParamSet(int w, int h, Context mContext) {
		// The cast throws ClassCastException for any other Context, so callers must pass the
		// meeting activity itself.
		this.mContext = (ActiveMeeting7Activity) mContext;
		width_bottom = w;
		width_top = w;
		width = w;
		height = h;
		border = h * 3 / 100;
		bordermargin = border > 0 ? border : 15;
		// The orientation flag is read only here; once it changes, a new instance is needed for
		// the sizes to follow.
		if (ActiveMeeting7Activity.isHengPing) {
			quitheightBtn = h / 10;
			int quit_offset = h / 7;
			// 底部栏高度限制在90到140之间
			if (quit_offset < 90) {
				quit_offset = 90;
			}
			if (quit_offset > 140) {
				quit_offset = 140;
			}

			height_bottom = quit_offset;
			width_video = w / 6;// 视频部分有六等分
			// Multiplying before dividing keeps precision, 320 * 3 / 4 = 240, giving a wide cell;
			// the portrait branch uses 4 / 3 for a tall one.
			height_video = width_video * 3 / 4;

		} else {
			quitheightBtn = w / 10;
			height_bottom = h / 6;
			width_video = w / 4;// 视频部分有四等分
			height_video = width_video * 4 / 3;

		}
		height_lostpack = height_bottom / 2;
		height_top = height - height_bottom;

		// 双窗口
		width_two = w / 2;
		height_two = width_two * 3 / 4;

		// 三窗口
		height_three_left = h / 2;
		width_three_left = w / 2;

		width_three_right = w / 2;
		height_three_right = h / 2;

		// 四窗口
		height_four_left = h / 3;
		// Width follows from height to keep the cells 4:3, and the right pane gets whatever width
		// remains: 1920 - 480 = 1440.
		width_four_left = height_four_left * 4 / 3;

		width_four_right = w - width_four_left;
		height_four_right = h;

		// 五窗口
		height_five_left = h / 4;
		width_five_left = height_five_left * 4 / 3;

		width_five_right = w - width_five_left;
		height_five_right = h;

		// border1 is half of border rounded down to a multiple of 8, never below 8: border 32
		// gives 16, border 57 gives 28 and then 24, and any border under 16 gives 8.
		if (border / 2 / 8 < 1) {
			border1 = 8;
		} else {
			border1 = border / 2 / 8 * 8;
		}
	}

	/**
	 * Removes the bottom bar, so params built afterwards that add height_bottom to a bottom margin
	 * reach the screen edge.
	 */
	public void SetHeightTop() {
		height_bottom = 0;
		height_top = height - height_bottom;
	}

	/**
	 * Restores a bar of height/7 clamped to 90..140, the same clamp as the constructor's landscape
	 * branch, without reading the orientation flag. Height 1080 gives 154, cut to 140; height 600
	 * gives 85, raised to 90.
	 */
	public void SetHeightTop1() {
		int quit_offset = height / 7;
		if (quit_offset < 90) {
			quit_offset = 90;
		}
		if (quit_offset > 140) {
			quit_offset = 140;
		}
		height_bottom = quit_offset;
		height_top = height - height_bottom;
	}

	// 设置退会按钮
	public LayoutParams fpm_callquit() {
		// Inset 5 px from the top-left corner; fpm_OrientationBtn is laid out to its right.
		LayoutParams p = new LayoutParams(quitheightBtn * 2, quitheightBtn,
				Gravity.LEFT | Gravity.TOP);
		p.leftMargin = 5;
		p.topMargin = 5;
		return p;
	}

	// 设置横竖屏转换按钮
	public LayoutParams fpm_OrientationBtn() {
		LayoutParams p = new LayoutParams(quitheightBtn * 2, quitheightBtn,
				Gravity.LEFT | Gravity.TOP);
		// The margin clears the quit button's 5 px inset and width and adds a 5 px gap: with
		// quitheightBtn 108 the quit button spans 5..221 and this one starts at 226.
		p.leftMargin = quitheightBtn * 2 + 10;
		p.topMargin = 5;
		return p;
	}

	// right_top
	public LayoutParams fpm_top_right() {
		LayoutParams mm = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, Gravity.RIGHT | Gravity.TOP);
		mm.rightMargin = 3;
		mm.topMargin = 3;
		// Fills the parent but stops 3 px above the bottom bar, so its bottom edge moves with
		// later bar-height changes.
		mm.bottomMargin = height_bottom + 3;
		return mm;
	}

	// userlower，聊天模块的最外层布局：lay_CharText
	public LayoutParams fpm_lay_chatText() {
		// Spans all but 6 px of the width and rests directly on the bottom bar.
		LayoutParams mm = new LayoutParams(width - 6,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		mm.rightMargin = 3;
		mm.bottomMargin = height_bottom;
		return mm;
	}

	// lock_pack
	public LayoutParams fpm_lay_lock_pack() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		mm.topMargin = border;
		mm.rightMargin = border;
		return mm;
	}

	// lock_pack1
	public LayoutParams fpm_lay_lock_pack1() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		// Two and a half borders down, lower than the fpm_lay_lock_pack item at the same right
		// inset: border 32 gives 80 against 32.
		mm.topMargin = border * 2 + border / 2;
		mm.rightMargin = border;
		return mm;
	}

	public LayoutParams fpm_match_parent() {

		LayoutParams mm = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		return mm;
	
	}

	public LayoutParams fpm_top() {
	
		LayoutParams mm = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, Gravity.TOP);
	
		return mm;
	
	}

	public LayoutParams fpm_bottom() {
		// Exactly the bar size at the bottom edge; after SetHeightTop it has zero height.
		LayoutParams mm = new LayoutParams(width_bottom, height_bottom,
				Gravity.BOTTOM);
		return mm;
	}

	// 视角截屏图标，即摄像头按钮
	public LayoutParams fpm_bottom2() {
		// When the bar sits at its 140 px cap the box is 10 px taller than the bar; below the cap
		// it matches the bar.
		if (height_bottom >= 140) {
			LayoutParams mm = new LayoutParams(width_bottom, height_bottom + 10,
					Gravity.BOTTOM);
			return mm;
		} else {
			LayoutParams mm = new LayoutParams(width_bottom, height_bottom,
					Gravity.BOTTOM);
			return mm;
		}
	}

	// surface上的视角截图图标
	public LayoutParams fpm_sexiangtoubmp() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);

		// 当前的surface的位置
		int[] location = new int[2];
		// Reads the first entry of the activity's static surface list, so the list must be
		// non-empty or get(0) throws, and the surface must be laid out for its location and
		// measured width to be meaningful.
		ActiveMeeting7Activity.m_MySurfaceList.get(0).getM_mySurface()
				.getLocationOnScreen(location);

		// surface的测量宽和高
		int mwidth = ActiveMeeting7Activity.m_MySurfaceList.get(0)
				.getM_mySurface().getMeasuredWidth();
		int mheight2 = ActiveMeeting7Activity.m_MySurfaceList.get(0)
				.getM_mySurface().getMeasuredHeight();

		// 视角截屏宽和高
		int bmpwidth = 0;

		// Screen coordinates go straight into LEFT|TOP margins, so they match the surface only
		// when the parent frame's origin is the screen origin; the icon's left edge lands one
		// border in from the surface's right edge.
		lp.topMargin = border + location[1];
		lp.leftMargin = location[0] + mwidth - border - bmpwidth;
		return lp;

	}

	// 发言gif
	public LayoutParams fpm_speaker_icon(int position, int count) {

		// count is the number of panes in the current split and position the pane index; any pair
		// not listed below, including every count 1 case and position 0, returns plain
		// wrap-content params with no gravity or margins set.
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		switch (count) {
		case 1:

			break;
		case 2:
			if (position == 1) {
				mm.gravity = Gravity.RIGHT | Gravity.TOP;
				// Top-right corner of the right two-window pane, one border in: on 1920 by 1080,
				// (1080 - 720) / 2 + 32 = 212 down and 32 from the right, where fpm_twolay_right's
				// top is 180.
				mm.topMargin = (height - height_two) / 2 + border;
				mm.rightMargin = border;
			}
			break;
		case 3:
			if (position == 1) {
				mm.gravity = Gravity.RIGHT | Gravity.TOP;
				// Top-right of the bottom centred three-window pane: 540 + 32 down and (1920 -
				// 960) / 2 + 32 = 512 from the right, matching that pane's 480 px side gaps.
				mm.topMargin = height_three_right + border;
				mm.rightMargin = (width - width_three_right) / 2 + border;
			} else if (position == 2) {
				mm.gravity = Gravity.RIGHT | Gravity.TOP;

				mm.topMargin = border;
				mm.rightMargin = border;
			}
			break;

		case 4:
			if (position == 1) {
				mm.gravity = Gravity.RIGHT | Gravity.TOP;
				// Quadrants: position 1 is the bottom-left quadrant's top-right corner (960 + 32
				// from the right on 1920 wide), 2 the top-right quadrant and 3 the bottom-right;
				// the three-window sizes serve because they equal a quarter screen.
				mm.topMargin = height_three_right + border;
				mm.rightMargin = width_three_left + border;
			} else if (position == 2) {
				mm.gravity = Gravity.RIGHT | Gravity.TOP;
				mm.topMargin = border;
				mm.rightMargin = border;
			} else if (position == 3) {
				mm.gravity = Gravity.RIGHT | Gravity.TOP;
				mm.topMargin = height_three_right + border * 2;

				mm.rightMargin = border;
			}
			break;
		}

		return mm;

	}

	public LayoutParams hpm_speaker_icon(int user_x, int user_y, int user_w,
			int user_h, int w1, int h1, int bitmaoW, int bitmapH) {
		int x = 0;
		int y = 0;
		int x_width = 0;
		int y_height = 0;

		// ------默认画面参数-----------
		x = (user_w - user_x) * w1 / ActiveMeeting7Activity.nMouldWidth;
		y = user_y * h1 / ActiveMeeting7Activity.nMouldHeight;
		x_width = (user_w - user_x) * w1 / ActiveMeeting7Activity.nMouldWidth;
		y_height = (user_h - user_y) * h1
				/ ActiveMeeting7Activity.nMouldHeight;

		// A negative extent on either axis resets x and y to 0.
		if (x_width < 0 || y_height < 0) {
			x = 0;
			y = 0;
		}

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		// The icon's top is the scaled top edge plus border1.
		lp.topMargin = y + border1;
		// Both branches agree when user_x is 0; the margin is the scaled extent plus the scaled
		// left edge, about the scaled right edge, less two borders. Template width 1000, w1 2000,
		// user_x 100, user_w 600, border 32: x = 1000 and left = 1000 + 200 - 64 = 1136.
		if (user_x == 0) {
			lp.leftMargin = x - border * 2;
		} else {
			lp.leftMargin = x
					+ user_x * w1 / ActiveMeeting7Activity.nMouldWidth
					- border * 2;
		}
		
		return lp;
	}

	
	public LayoutParams fpm_video_nickname(int position, int count) {
		// Neither argument is read; the result is wrap-content with no gravity or margins.
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		return mm;
	}

	// 视角截屏bmp位置
	public static LayoutParams fpm_view_location(View v1, View v2) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);

		// 当前的surface的位置
		int[] location = new int[2];
		// Static and reads the static border, so it uses the most recently constructed instance's
		// value; v2 is level with v1's top, its left edge at v1's right edge minus a border and
		// twice v2's width.
		v1.getLocationOnScreen(location);

		// surface的测量宽和高
		int mwidth = v1.getMeasuredWidth();
		int mheight2 = v1.getMeasuredHeight();

		// 视角截屏宽和高
		int bmpwidth = v2.getWidth();
		// A width of 10 or less, such as 0 before v2 is laid out, becomes 18: v1 at screen x 0 and
		// 960 wide with border 32 gives 960 - 32 - 36 = 892.
		if(bmpwidth <= 10)
			bmpwidth = 18;

		lp.topMargin = location[1];
		lp.leftMargin = location[0] + mwidth - border - bmpwidth*2;
		return lp;

	}

	public LayoutParams fpm_VideoText5() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		mm.topMargin = border;
		// Same column as the rightmost thumbnail cell plus 5 px, but at the top of the screen.
		mm.leftMargin = width - width_video + 5;
		return mm;
	}

	public LayoutParams fpm_VideoText6() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		mm.topMargin = border;
		mm.leftMargin = width * 3 / 4 + border / 2;
		return mm;
	}

	public LayoutParams fpm_VideoText1() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		mm.topMargin = border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText2() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		// Labels 2, 3 and 4 sit over the thumbnail strip: the bottom margin reaches a thumbnail's
		// top (bar plus cell height) less a border, and each left margin picks a cell counted from
		// the right plus 5 px. On 1920 by 1080: bottom 140 + 240 - 32 = 348, lefts 1605, 1285 and
		// 965.
		mm.bottomMargin = height_bottom + height_video - border;
		mm.leftMargin = width - width_video + 5;
		return mm;
	}

	public LayoutParams fpm_VideoText3() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + height_video - border;
		mm.leftMargin = width - width_video * 2 + 5;
		return mm;
	}

	public LayoutParams fpm_VideoText4() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + height_video - border;
		mm.leftMargin = width - width_video * 3 + 5;
		return mm;
	}

	// 双窗口文字
	public LayoutParams fpm_VideoText2_1() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		// With CENTER_VERTICAL, FrameLayout centres the child and then shifts it by topMargin
		// minus bottomMargin, so this margin lifts the label: height 1080, height_two 720 and
		// border 32 lift it 328 px, putting its centre 32 px below the pane's 180 px top.
		mm.bottomMargin = height_two / 2 - border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText2_2() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		mm.bottomMargin = height_two / 2 - border;
		// Same lift, moved onto the second pane, which starts at width / 2.
		mm.leftMargin = width / 2 + border;
		return mm;
	}

	// 三窗口文字
	public LayoutParams fpm_VideoText3_1() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		// The lift of height_three_left less a border puts the centre one border below the screen
		// top, inside the top-left quarter.
		mm.bottomMargin = height_three_left - border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText3_2() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		// A top margin drops the centre one border below the midline into the bottom pane, whose
		// left edge is (width - width_three_left) / 2.
		mm.topMargin = border;
		mm.leftMargin = (width - width_three_left) / 2 + border;
		return mm;
	}

	public LayoutParams fpm_VideoText3_3() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		mm.bottomMargin = height_three_left - border;
		// Same lift as fpm_VideoText3_1, over the top-right quarter.
		mm.leftMargin = width_three_left + border;
		return mm;
	}

	// 四窗口文字
	public LayoutParams fpm_VideoText4_1() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		// The left column holds three cells of height_four_left; a BOTTOM margin of k cells less a
		// border puts the label's bottom edge one border below the top of cell k counted from the
		// bottom, e.g. 3 * 360 - 32 = 1048 on a 1080 screen.
		mm.bottomMargin = height_four_left * 3 - border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText4_2() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		mm.bottomMargin = height_four_left * 2 - border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText4_3() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		mm.bottomMargin = height_four_left - border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText4_4() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		mm.bottomMargin = height_four_left * 3 - border;
		// Same height as fpm_VideoText4_1, shifted past the left column onto the large right pane.
		mm.leftMargin = width_four_left + border;
		return mm;
	}

	public LayoutParams fpm_VideoText4_1_1() {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		// The closed state uses plain quadrants; these four labels sit one border inside the top
		// of the top-left, bottom-left, top-right and bottom-right quadrants, using the centring
		// shift of fpm_VideoText2_1.
		mm.bottomMargin = height / 2 - border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText4_1_2() {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		mm.topMargin = border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText4_1_3() {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		mm.bottomMargin = height / 2 - border;
		mm.leftMargin = width / 2 + border;
		return mm;
	}

	public LayoutParams fpm_VideoText4_1_4() {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		mm.topMargin = border;
		mm.leftMargin = width / 2 + border;
		return mm;
	}

	// 五窗口文字
	public LayoutParams fpm_VideoText5_1() {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		// Five-window labels step down the four left cells: lifts of height/2 and height/4 less a
		// border reach the first two, top margins of a border and height/4 plus a border reach the
		// last two. On 1080 the centres land at 32, 302, 572 and 842.
		mm.bottomMargin = height / 2 - border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText5_2() {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		mm.bottomMargin = height / 4 - border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText5_3() {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		mm.topMargin = border;
		mm.leftMargin = border;
		return mm;
	}

	public LayoutParams fpm_VideoText5_4() {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		mm.topMargin = height / 4 + border;
		mm.leftMargin = border;
		return mm;
	}

	// 四窗口
	public LayoutParams fpm_Four_surfaceEwbOpen1() {
		LayoutParams mm = new LayoutParams(width_four_left, height_four_left,
				Gravity.LEFT | Gravity.TOP);
		mm.leftMargin = (0);

		return mm;
	}

	public LayoutParams fpm_Four_surfaceEwbOpen2() {
		LayoutParams mm = new LayoutParams(width_four_left, height_four_left,
				Gravity.LEFT | Gravity.TOP);
		mm.topMargin = (height_four_left);
		mm.leftMargin = (0);
		return mm;
	}

	public LayoutParams fpm_Four_surfaceEwbOpen3() {
		LayoutParams mm = new LayoutParams(width_four_left, height_four_left,
				Gravity.LEFT | Gravity.BOTTOM);
		// Under BOTTOM gravity FrameLayout places the child from the bottom edge plus
		// bottomMargin, so this top margin has no effect and the cell ends flush with the bottom.
		mm.topMargin = (height_four_left * 2);
		mm.leftMargin = (0);
		return mm;
	}

	public LayoutParams fpm_Four_surfaceEwbOpen4() {
		LayoutParams mm = new LayoutParams(width_four_right, height_four_right,
				Gravity.RIGHT | Gravity.BOTTOM);
		mm.topMargin = (0);

		// Under RIGHT gravity the left margin likewise has no effect; the pane is flush right, and
		// with width - width_four_left as its width it begins where the left column ends.
		mm.leftMargin = (width_four_left);
		return mm;
	}

	// 关闭状态
	public LayoutParams fpm_Four_surfaceEwbclose1() {
		// Closed state: four equal quadrants of width / 2 by height / 2, placed by margins from
		// the top-left.
		LayoutParams mm = new LayoutParams(width / 2, height / 2,
				Gravity.LEFT | Gravity.TOP);
		return mm;
	}

	public LayoutParams fpm_Four_surfaceEwbclose2() {
		LayoutParams mm = new LayoutParams(width / 2, height / 2,
				Gravity.LEFT | Gravity.TOP);
		mm.topMargin = 0;
		mm.leftMargin = width / 2;
		return mm;
	}

	public LayoutParams fpm_Four_surfaceEwbclose3() {
		LayoutParams mm = new LayoutParams(width / 2, height / 2,
				Gravity.LEFT | Gravity.TOP);
		mm.topMargin = height / 2;
		mm.leftMargin = 0;
		return mm;
	}

	public LayoutParams fpm_Four_surfaceEwbclose4() {
		LayoutParams mm = new LayoutParams(width / 2, height / 2,
				Gravity.LEFT | Gravity.TOP);
		mm.topMargin = height / 2;
		mm.leftMargin = width / 2;
		return mm;
	}

	
	public LayoutParams fpm_Five_1() {
		// Four 4:3 cells stacked down the left at multiples of height_five_left, e.g. 360 by 270
		// at tops 0, 270, 540 and 810 on 1920 by 1080, with the remaining 1560 px to the right.
		LayoutParams mm = new LayoutParams(width_five_left, height_five_left,
				Gravity.LEFT | Gravity.TOP);
		mm.topMargin = 0;
		mm.leftMargin = 0;
		return mm;
	}

	public LayoutParams fpm_Five_2() {
		LayoutParams mm = new LayoutParams(width_five_left, height_five_left,
				Gravity.LEFT | Gravity.TOP);
		mm.topMargin = height_five_left;
		mm.leftMargin = 0;
		return mm;
	}

	public LayoutParams fpm_Five_3() {
		LayoutParams mm = new LayoutParams(width_five_left, height_five_left,
				Gravity.LEFT | Gravity.TOP);
		mm.topMargin = height_five_left * 2;
		mm.leftMargin = 0;
		return mm;
	}

	public LayoutParams fpm_Five_4() {
		LayoutParams mm = new LayoutParams(width_five_left, height_five_left,
				Gravity.LEFT | Gravity.TOP);
		mm.topMargin = height_five_left * 3;
		mm.leftMargin = 0;
		return mm;
	}

	public LayoutParams fpm_Five_5() {
		LayoutParams mm = new LayoutParams(width_five_right,
				height_five_right, Gravity.LEFT | Gravity.TOP);
		mm.topMargin = 0;

		mm.leftMargin = (width_five_left);
		return mm;
	}

	public LayoutParams fpm_CloseVideo1() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		// Button 1 sits at the top-right corner; buttons 2 to 5 sit over the thumbnail strip, each
		// right margin stepping one width_video with a 10 px gap, button 5 over the rightmost
		// cell.
		mm.topMargin = border;
		mm.rightMargin = border;
		return mm;
	}

	public LayoutParams fpm_CloseVideo2() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + height_video - border;
		mm.rightMargin = width_video + 10;
		return mm;
	}

	public LayoutParams fpm_CloseVideo3() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + height_video - border;
		mm.rightMargin = width_video * 2 + 10;
		return mm;
	}

	public LayoutParams fpm_CloseVideo4() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + height_video - border;
		mm.rightMargin = width_video * 3 + 10;
		return mm;
	}

	public LayoutParams fpm_CloseVideo5() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + height_video - border;
		mm.rightMargin = 10;
		return mm;
	}

	public LayoutParams fpm_EwbScr_full() {
		LayoutParams mm = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		return mm;
	}

	public LayoutParams fpm_myvideo() {
		LayoutParams mm = new LayoutParams(width, height, Gravity.LEFT
				| Gravity.TOP);
		return mm;
	}
	
	public LayoutParams fpm_zhuliuLayout(){
		// A 16:9 box a quarter of the width whose right edge is border1 from the screen edge: 1920
		// wide gives 480 by 270 at left 1440 - 16 = 1424.
		LayoutParams mm = new LayoutParams(width/4, width/4*9/16, Gravity.LEFT
				| Gravity.TOP);
		mm.topMargin = border1;
		mm.leftMargin = width/4*3 - border1;
		return mm;
	}
	
	public LayoutParams fpm_zhuliuLayoutImage(){
		// Grows the box by m_sticImageBorder in each dimension and pulls both margins in by half
		// of it, so the extra shows evenly around the fpm_zhuliuLayout box.
		LayoutParams mm = new LayoutParams(width/4 + mContext.m_sticImageBorder, width/4*9/16 + mContext.m_sticImageBorder, Gravity.RIGHT
				| Gravity.TOP);
		mm.topMargin = border1 - mContext.m_sticImageBorder/2;
		mm.rightMargin = border1 - mContext.m_sticImageBorder/2;
		return mm;
	}

	
	public LayoutParams fpm_right_botton_right() {

		// Thumbnail cells are 2 px shorter than height_video and 1 px above the bar, at right
		// margins of 0, 1, 2 and 3 cells for this method, fpm_right_botton_center,
		// fpm_right_botton_left and fpm_right_botton_lay_EwbScr.
		LayoutParams mm = new LayoutParams(width_video, height_video - 2,
				Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + 1;
		mm.rightMargin = 1;
		return mm;
	}

	public LayoutParams fpm_right_botton_right1() {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + 1;
		mm.rightMargin = 1;
		return mm;
	}

	public LayoutParams fpm_voice_bar_set() {

		LayoutParams mm = new LayoutParams(width_three_left,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		return mm;
	}

	public LayoutParams fpm_left_botton_left() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + 1;
		mm.leftMargin = 1;
		return mm;
	}

	public LayoutParams fpm_left_botton_left2() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + 10;
		mm.leftMargin = 120;
		return mm;
	}

	public LayoutParams fpm_left_botton_left_ewb() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + 60;
		return mm;
	}

	public LayoutParams fpm_handup_botton_right() {
		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + 10;
		// Under RIGHT gravity FrameLayout measures from the right edge, so this left margin does
		// not shift the view; only the bottom margin places it.
		mm.leftMargin = 100;
		return mm;
	}

	/**
	 * Screen-coordinate hit test, so the point must be screen-based too; Rect.contains includes
	 * left and top edges, excludes right and bottom, and never matches a zero-sized view. A view
	 * whose id is View.NO_ID also yields -1, the same as a miss.
	 */
	public int fpm_RectContains(View v, Point point) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		Rect r = new Rect(location[0], location[1], location[0] + v.getWidth(),
				location[1] + v.getHeight());
		boolean isContains = r.contains(point.x, point.y);
		if (isContains) {
			return v.getId();

		}
		return -1;
	}

	public android.widget.FrameLayout.LayoutParams[] fpm_GetLayout() {
		// 设置视频位置
		LayoutParams[] mlp = new LayoutParams[]{
				fpm_myvideo(),// 设置自己视频位置
				fpm_right_botton_right(), // 设置其他用户视频位置
				fpm_right_botton_center(), fpm_right_botton_left(),
				fpm_minEncVideo(), fpm_right_botton_lay_EwbScr() };
		return mlp;
	}

	public LayoutParams fpm_right_botton_center() {
		LayoutParams mm = new LayoutParams(width_video, height_video - 2,
				Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + 1;
		mm.rightMargin = width_video;
		return mm;
	}

	public LayoutParams fpm_right_botton_left() {

		LayoutParams mm = new LayoutParams(width_video, height_video - 2,
				Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + 1;
		mm.rightMargin = width_video * 2;
		return mm;
	}

	public LayoutParams fpm_right_botton_lay_EwbScr() {

		LayoutParams mm = new LayoutParams(width_video, height_video - 2,
				Gravity.RIGHT | Gravity.BOTTOM);
		mm.bottomMargin = height_bottom + 1;
		mm.rightMargin = width_video * 3;
		return mm;
	}

	// 语音开关，locklay
	public LayoutParams fpm_right_botton_TableLayout01() {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		// Half-border insets from the left edge and above the bar.
		mm.bottomMargin = height_bottom + border / 2;
		mm.leftMargin = border / 2;
		return mm;
	}

	// 跑马灯文字
	public LayoutParams fpm_text_paomadeng(int width_voiceSwitch) {

		LayoutParams mm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		// Rests on the bar, starting width_voiceSwitch px from the left.
		mm.bottomMargin = height_bottom;
		mm.leftMargin = width_voiceSwitch;
		return mm;
	}

	// 横屏显示菜单
	public LayoutParams fpm_menuhengping() {

		LayoutParams mm = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, Gravity.LEFT | Gravity.TOP);
		mm.topMargin = 0;
		mm.leftMargin = 0;
		return mm;
	}

	// moving video
	public LayoutParams fpm_moving_video() {
		// Half a thumbnail; portrait swaps the sides so the box stays wider than tall: 1080 wide
		// gives 270 by 360 halved and swapped to 180 by 135, landscape 1920 gives 160 by 120.
		if (ActiveMeeting7Activity.isHengPing) {
			LayoutParams mm = new LayoutParams(width_video / 2,
					height_video / 2, Gravity.LEFT | Gravity.TOP);
			return mm;
		} else {
			LayoutParams mm = new LayoutParams(height_video / 2,
					width_video / 2, Gravity.LEFT | Gravity.TOP);
			return mm;
		}
	}

	public LayoutParams fpm_minEncVideo() {
		LayoutParams mm = new LayoutParams(1, 1, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		return mm;
	}

	public LayoutParams fpm_MyVideoBmp(int x, int y, int wD, int hD) {
		// Absolute box: the caller supplies position and size in parent pixels.
		LayoutParams mm = new LayoutParams(wD, hD, Gravity.LEFT | Gravity.TOP);
		mm.topMargin = (y);
		mm.leftMargin = (x);
		return mm;

	}

	public android.widget.LinearLayout.LayoutParams lpm_match_parent() {

		// For a LinearLayout parent; FILL_PARENT is the shared ViewGroup.LayoutParams constant, so
		// it means the same there.
		android.widget.LinearLayout.LayoutParams lm = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		return lm;
	}

	// 左边双窗口布局
	public LayoutParams fpm_twolay_left() {

		LayoutParams mm = new LayoutParams(width_two, height_two,
				Gravity.LEFT | Gravity.TOP);
		// Centred vertically by margin: (1080 - 720) / 2 = 180 on a 1920 by 1080 screen.
		mm.topMargin = (height - height_two) / 2;
		return mm;
	}

	public LayoutParams fpm_twolay_rightewb() {

		// RIGHT ORed with CENTER leaves the horizontal bits equal to RIGHT, so the pane is
		// right-aligned and vertically centred.
		LayoutParams mm = new LayoutParams(width_two, height_two,
				Gravity.RIGHT | Gravity.CENTER);
		return mm;
	}

	// 右边双窗口布局
	public LayoutParams fpm_twolay_right() {
		LayoutParams mm = new LayoutParams(width_two, height_two,
				Gravity.LEFT | Gravity.TOP);
		mm.leftMargin = (width_two);
		mm.topMargin = (height - height_two) / 2;
		return mm;
	}

	// 三窗口布局
	public LayoutParams fpm_threelay_left_top() {
		LayoutParams mm = new LayoutParams(width_three_left,
				height_three_left, Gravity.LEFT | Gravity.TOP);

		return mm;
	}

	public LayoutParams fpm_threelay_left_bottom() {
		LayoutParams mm = new LayoutParams(width_three_left,
				height_three_left, Gravity.LEFT | Gravity.TOP);
		// The bottom pane is centred: (1920 - 960) / 2 = 480 from the left, below the top
		// quarters.
		mm.leftMargin = (width - width_three_left) / 2;
		mm.topMargin = (height_three_left);
		return mm;

	}

	public LayoutParams fpm_threelay_right() {

		LayoutParams mm = new LayoutParams(width_three_left,
				height_three_left, Gravity.LEFT | Gravity.TOP);
		mm.leftMargin = (width / 2);

		return mm;
	}

	public LayoutParams GetRelative_position2(int x, int y, int w, int h, int w1,
			int h1, int bitmaoW, int bitmapH) {
		int x1 = 0;
		int y1 = 0;
		int x_width = 0;
		int y_height = 0;

		// Same template scaling as hpm_speaker_icon, but the box takes the scaled rectangle's
		// size; a negative extent collapses it to 0 by 0 at the origin, and bitmapH pushes it
		// down. Template 1000 by 1000, view 2000 by 1000, rectangle 100,200 to 600,700, bitmapH
		// 40: 1000 by 500 at left 200, top 240.
		x1 = x * w1 / ActiveMeeting7Activity.nMouldWidth;
		y1 = y * h1 / ActiveMeeting7Activity.nMouldHeight;
		x_width = (w - x) * w1 / ActiveMeeting7Activity.nMouldWidth;
		y_height = (h - y) * h1 / ActiveMeeting7Activity.nMouldHeight;
		if (x_width < 0 || y_height < 0) {
			x_width = 0;
			y_height = 0;
			x1 = 0;
			y1 = 0;
		}
		LayoutParams lp = new LayoutParams(x_width, y_height, Gravity.LEFT
				| Gravity.TOP);
		lp.topMargin = (y1 + bitmapH);
		lp.leftMargin = (x1);
		return lp;
	}

}
