/*
 * Shows and edits the meeting's audio, video and network settings in a dialog. The constructor
 * loads a ConfigEntity through ConfigService and fills option lists from resource arrays, trimming
 * them to the camera's supported preview sizes and the meeting's maximum bitrate. It then shows
 * the saved values. The user changes a row by clicking it, by pressing DPAD right while it has
 * focus, or by picking from a single-choice AlertDialog. Each change updates both an index field
 * and configEntity. Three tab buttons choose which rows are visible. OK saves the config and posts
 * it to ActiveMeeting7Activity's handler, while Cancel and Back only call back into the activity.
 * The static stream list and the current stream id are shared by every instance and are read when
 * the dialog opens and when it saves.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.vo.StreamIDCls;

import com.privivia.android.domain.ConfigEntity;
import com.privivia.android.domain.ConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so that one onClick method serves every row, tab button and
 * OK/Cancel button. The clicked view's id decides what happens.
 */
public class SeetingDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Dialog height in pixels, computed once in the constructor from the root layout and exposed
	 * through getPxY.
	 */
	private int pxY;
	/**
	 * The m_ indices below point into the matching String arrays built in setData. Stepping an
	 * index always wraps modulo its array's length, so a valid index stays in range.
	 */
	private int m_size = 0;
	private int m_flow = 0;
	private int m_quality = 0;
	private int m_isshowinfo = 0;
	/**
	 * Replaced in setData by configEntity.isAECEnable. The initial 1 only holds until then.
	 */
	private int m_audio_aec = 1;
	private int m_hardware_expedite = 0;
	private int m_audio_algorithm = 0;
	private int m_fps = 0;
	private int m_videoCompact = 0;
	private int m_protocol = 0;
	private int m_protocolsend = 0;

	/**
	 * Position in the static m_StreamIDClsList of the stream shown in the receive row. saveConfig
	 * turns it back into a stream id.
	 */
	private int m_curStreamIDIndex = 0;

	public RelativeLayout setting_dialog_rLayout;

	private TextView m_tvVideoFps;
	private TextView m_tvlistSize;
	private TextView m_tvlistQuality;
	private TextView m_tvlistFlow;
	private TextView m_tvhardware_expedite_array;
	private TextView m_tvcheckbox_AEC;
	private TextView m_tvaudioAlgorithm;
	private TextView m_tv_showvedioinfo;
	private TextView tv_tcpudp;
	private TextView tv_tcpudpsend;
	private TextView play_device_id;

	private String[] listVideoFps;
	private String[] listSize;
	private String[] listQuality;
	private String[] listFlow;
	/**
	 * Leading part of listFlow whose rates do not exceed ActiveMeeting7Activity.m_MaxRate. Every
	 * flow picker and index uses this array, not listFlow.
	 */
	private String[] listFlow1;
	private String[] listhardware_expedite_array;
	private String[] listvideo_compact_array;
	private String[] listcheckbox_AEC;
	private String[] listaudioAlgorithm;
	private String[] listShowVideoInfo;
	private String[] listprotocol;

	private Button currentButton;
	private Button tv_guid1;
	private Button tv_guid2;
	private Button tv_guid3;

	private ConfigEntity configEntity;

	public LinearLayout m_linear2 = null;
	public LinearLayout m_linear3 = null;
	public LinearLayout m_linear4 = null;
	public LinearLayout m_linear5 = null;
	public LinearLayout m_linear6 = null;
	public LinearLayout m_linear7 = null;
	public LinearLayout m_linear8 = null;
	public LinearLayout m_linearshowvideo = null;
	public LinearLayout m_play_device_lay = null;
	public Button m_linear9 = null;
	private LinearLayout linearLayoutsettcpudpsend;
	private LinearLayout linearLayoutsettcpudp;

	public Button m_setOK = null;
	public Button m_setCancel = null;
	/**
	 * Working copy of the play device choice (0 or 1). It reaches configEntity.nplaydevice only
	 * when OK is pressed.
	 */
	public int m_nplaydevice = 0;

	public int m_ncompact_array = 0;
	public int m_nVideoFps = 0;
	public int m_nlistSize = 0;
	public int m_nlistQuality = 0;
	public int m_nlistFlow = 0;
	public int m_expedite_array = 0;

	/**
	 * Which tab is shown (0, 1 or 2). SetGUIDShow and timerHandler set it.
	 */
	private int currIndex = 0;
	private LinearLayout video_receive_lay;
	private TextView video_receive_text;

	ActiveMeeting7Activity m_context;
	private LayoutInflater inflater;

	/**
	 * Static, so the stream list and the chosen stream id outlive a single dialog and are shared
	 * by all instances. -1 in m_nCurStreamID means no stream has been recorded yet.
	 */
	public static ArrayList<StreamIDCls> m_StreamIDClsList = null;
	public static int m_nCurStreamID = -1;
	public LinearLayout m_linearrecording_magnify = null;
	private TextView m_tv_recording_magnify;
	private String[] listrecording_magnify;
	/**
	 * Fallback index into listrecording_magnify, used when the saved value matches no entry.
	 */
	private int m_nrecording_magnify = 2;

	public int getPxY() {
		return pxY;
	}

	/**
	 * The context must be an ActiveMeeting7Activity, or the cast throws ClassCastException. The
	 * order matters: setContentView must run before any findViewById, and InitViewPager must bind
	 * the views before setData writes into them.
	 */
	public SeetingDialog(Context context, int theme) {
		super(context, theme);

		m_context = (ActiveMeeting7Activity) context;

		setContentView(R.layout.setting_lay1);

		configEntity = ConfigService.LoadConfig(context);
		m_nplaydevice = configEntity.nplaydevice;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setting_dialog_rLayout = (RelativeLayout) findViewById(R.id.setting_dialog_rLayout);
		pxY = WindowDisplay.getDialogDisplayPixel(m_context,
				setting_dialog_rLayout);
		InitTextView();
		InitViewPager();
		setData();

		if (MainActivity.m_CanChangePlayDevice && currIndex == 1) {
			m_play_device_lay.setVisibility(View.VISIBLE);
		}
	}

	private void InitTextView() {
	}

	/**
	 * Binds every row, tab button and OK/Cancel button, then registers this dialog as their click
	 * listener. If an id is missing from the layout, findViewById returns null and the
	 * setOnClickListener call throws.
	 */
	private void InitViewPager() {


		m_tvVideoFps = (TextView) findViewById(R.id.tv_camara_fps);
		m_tvlistSize = (TextView) findViewById(R.id.setting_camara_size);
		m_tvlistQuality = (TextView) findViewById(R.id.setting_camara_quality);
		m_tvlistFlow = (TextView) findViewById(R.id.setting_camara_flow);
		m_tvhardware_expedite_array = (TextView) findViewById(R.id.setting_camara_hardware_expedite);
		m_tvcheckbox_AEC = (TextView) findViewById(R.id.tv_checkbox_aec);
		m_tvaudioAlgorithm = (TextView) findViewById(R.id.tv_audioalgorithm);
		m_tv_showvedioinfo = (TextView) findViewById(R.id.tv_showvedioinfo);
		tv_tcpudp = (TextView) findViewById(R.id.tv_tcpudp);
		tv_tcpudpsend = (TextView) findViewById(R.id.tv_tcpudpsend);
		play_device_id = (TextView) findViewById(R.id.play_device_id);
		m_linearrecording_magnify = (LinearLayout) findViewById(R.id.linearLayoutrecording_magnify);
		m_tv_recording_magnify = (TextView) findViewById(R.id.recording_magnify);
		m_linear2 = (LinearLayout) findViewById(R.id.linearLayoutset2);
		m_linear3 = (LinearLayout) findViewById(R.id.linearLayoutset3);
		m_linear4 = (LinearLayout) findViewById(R.id.linearLayoutset4);
		m_linear5 = (LinearLayout) findViewById(R.id.linearLayoutset5);
		m_linear6 = (LinearLayout) findViewById(R.id.linearLayoutset6);
		m_linear7 = (LinearLayout) findViewById(R.id.linearLayoutset2_1);
		m_linear8 = (LinearLayout) findViewById(R.id.linearLayoutset2_2);
		linearLayoutsettcpudpsend = (LinearLayout) findViewById(R.id.linearLayoutsettcpudpsend);
		linearLayoutsettcpudp = (LinearLayout) findViewById(R.id.linearLayoutsettcpudp);
		tv_guid1 = (Button) findViewById(R.id.tv_guid1);
		tv_guid2 = (Button) findViewById(R.id.tv_guid2);
		tv_guid3 = (Button) findViewById(R.id.tv_guid3);
		m_linearshowvideo = (LinearLayout) findViewById(R.id.linearLayoutsetshowvideo);
		m_play_device_lay = (LinearLayout) findViewById(R.id.play_device_lay);
		m_linear9 = (Button) findViewById(R.id.linearLayoutset2_3);
		video_receive_lay = (LinearLayout) findViewById(R.id.video_receive_lay);
		video_receive_text = (TextView) findViewById(R.id.video_receive);

		m_linear2.setOnClickListener(this);
		m_linear3.setOnClickListener(this);
		m_play_device_lay.setOnClickListener(this);
		linearLayoutsettcpudp.setOnClickListener(this);
		linearLayoutsettcpudpsend.setOnClickListener(this);
		m_linear4.setOnClickListener(this);
		m_linear5.setOnClickListener(this);
		m_linearrecording_magnify.setOnClickListener(this);
		m_linear6.setOnClickListener(this);
		m_linear7.setOnClickListener(this);
		m_linear8.setOnClickListener(this);
		tv_guid1.setOnClickListener(this);
		tv_guid2.setOnClickListener(this);
		tv_guid3.setOnClickListener(this);
		m_linearshowvideo.setOnClickListener(this);
		m_linear9.setOnClickListener(this);


		m_setOK = (Button) findViewById(R.id.set_layout1_ok);
		m_setCancel = (Button) findViewById(R.id.set_layout1_cancel);

		m_setOK.setOnClickListener(this);
		m_setCancel.setOnClickListener(this);
		video_receive_lay.setOnClickListener(this);
	}

	/**
	 * DPAD right advances the focused row by one step, wrapping around: with three fps entries and
	 * m_fps at 2, (2+1)%3 gives 0. Back returns to the activity's menu. Every key except DPAD left
	 * then schedules a focus check, so the visible tab follows a focused tab button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A non-Back key with nothing focused goes straight to the superclass, because the DPAD
		// branch calls getCurrentFocus().getId().
		if (keyCode != KeyEvent.KEYCODE_BACK && getCurrentFocus() == null) // nothing holds focus, e.g. in touch mode
			return super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (getCurrentFocus().getId() == m_linear2.getId()) {
				m_fps++;
				m_fps %= listVideoFps.length;
				m_tvVideoFps.setText(listVideoFps[m_fps]);
				configEntity.frameRate = Integer.parseInt(listVideoFps[m_fps]);
			} else if (getCurrentFocus().getId() == m_linear3.getId()) {
				m_size++;
				m_size %= listSize.length;
				m_tvlistSize.setText(listSize[m_size]);
				configEntity.previewSize = listSize[m_size];
			} else if (getCurrentFocus().getId() == m_linear6.getId()) {
				m_hardware_expedite++;
				m_hardware_expedite %= listhardware_expedite_array.length;
				m_tvhardware_expedite_array
						.setText(listhardware_expedite_array[m_hardware_expedite]);
				configEntity.open_hard_solution = m_hardware_expedite;
			} else if (getCurrentFocus().getId() == m_linear4.getId()) {

				m_quality++;
				m_quality %= listQuality.length;
				m_tvlistQuality.setText(listQuality[m_quality]);
				configEntity.quality = m_quality;
			} else if (getCurrentFocus().getId() == m_linear5.getId()) {
				m_flow++;
				m_flow %= listFlow1.length;
				m_tvlistFlow.setText(listFlow1[m_flow]);
				// The numeric rate is the text before the first space of the label, so "384 kbps"
				// gives 384. A label with no space makes substring throw.
				configEntity.flow = Integer.parseInt(listFlow1[m_flow]
						.substring(0, listFlow1[m_flow].indexOf(' ')));
			} else if (getCurrentFocus().getId() == m_linear7.getId()) {

				m_audio_aec++;
				m_audio_aec %= listcheckbox_AEC.length;
				m_tvcheckbox_AEC.setText(listcheckbox_AEC[m_audio_aec]);
				configEntity.isAECEnable = m_audio_aec;
			} else if (getCurrentFocus().getId() == m_linear8.getId()) {
				m_audio_algorithm++;
				m_audio_algorithm %= listaudioAlgorithm.length;
				m_tvaudioAlgorithm.setText(listaudioAlgorithm[m_audio_algorithm]);
				configEntity.audioAlgorithm = m_audio_algorithm;
			} else if (getCurrentFocus().getId() == m_linearshowvideo.getId()) {
				m_isshowinfo++;
				m_isshowinfo %= listShowVideoInfo.length;
				m_tv_showvedioinfo.setText(listShowVideoInfo[m_isshowinfo]);
				// Entry 0 of the show-video list means on and any other entry means off, matching
				// how setData maps isShowVideoInfo back to an index.
				if (m_isshowinfo == 0) {
					configEntity.isShowVideoInfo = true;
				} else {
					configEntity.isShowVideoInfo = false;
				}
			} else if (getCurrentFocus().getId() == linearLayoutsettcpudp
					.getId()) {
				m_protocol++;
				m_protocol %= listprotocol.length;
				tv_tcpudp.setText(listprotocol[m_protocol]);
				configEntity.protocol = m_protocol;
			} else if (getCurrentFocus().getId() == linearLayoutsettcpudpsend
					.getId()) {
				m_protocolsend++;
				m_protocolsend %= listprotocol.length;
				tv_tcpudpsend.setText(listprotocol[m_protocolsend]);
				configEntity.protocolsend = m_protocolsend;
			} else if (getCurrentFocus().getId() == m_linearrecording_magnify
					.getId()) {
				m_nrecording_magnify++;
				m_nrecording_magnify %= listrecording_magnify.length;
				m_tv_recording_magnify.setText(listrecording_magnify[m_nrecording_magnify]);
				configEntity.recording_magnify = listrecording_magnify[m_nrecording_magnify];
			} else if (getCurrentFocus().getId() == m_play_device_lay.getId()) {
				Setm_nplaydeviceChange();
			} else if (getCurrentFocus().getId() == video_receive_lay.getId()) {

				// Works on a local copy, so m_curStreamIDIndex changes only after SetStream has
				// run. With no list, or an index already past its end, the key is consumed by
				// returning true, without the superclass call or the focus check.
				int M_curStreamIDIndex = m_curStreamIDIndex;
				if (m_StreamIDClsList == null
						|| M_curStreamIDIndex >= m_StreamIDClsList.size())
					return true;
				M_curStreamIDIndex += 1;
				M_curStreamIDIndex %= m_StreamIDClsList.size();

				SetStream(M_curStreamIDIndex);
				m_curStreamIDIndex = M_curStreamIDIndex;

			}
			break;
		case KeyEvent.KEYCODE_BACK:
			m_context.showReturnMenuBtn1(true, 1);
			break;
		}
		if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
			getCurrentFocusBtn();
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Flips between 0 and 1, and any nonzero value becomes 0. Only the field and its label change
	 * here; OK copies it into the config.
	 */
	public void Setm_nplaydeviceChange() {
		if (m_nplaydevice == 0)
			m_nplaydevice = 1;
		else
			m_nplaydevice = 0;
		SetPlayDeviceText();
	}

	public void SetPlayDeviceText() {
		if (m_nplaydevice == 0)
			play_device_id.setText(R.string.otherplay_device);
		else
			play_device_id.setText(R.string.usbplay_device);

	}

	/**
	 * Formats each camera size as width*height, so 640 by 480 becomes "640*480", the form that
	 * filterUnsupported compares against the size labels.
	 */
	private static List<String> sizeListToStringList(List<Camera.Size> sizes) {
		ArrayList<String> strs = new ArrayList<String>();
		for (Camera.Size size : sizes) {
			strs.add(String.format("%d*%d", size.width, size.height));
		}

		return strs;
	}

	/**
	 * Keeps only the listSize entries that also appear in supported, in listSize's original order.
	 * A null or empty supported list leaves listSize untouched. If nothing matches, listSize
	 * becomes an empty array.
	 */
	public void filterUnsupported(List<String> supported) {
		if (supported == null || supported.size() <= 0)
			return;
		ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
		int len = listSize.length;

		for (int i = 0; i < len; i++) {
			if (supported.indexOf(listSize[i]) < 0)
				continue;
			entries.add(listSize[i]);
		}

		int size = entries.size();
		listSize = entries.toArray(new String[size]);
		return;
	}

	/**
	 * Builds every option array, then derives each index field from configEntity and writes the
	 * matching label. It runs once, from the constructor, after the views are bound.
	 */
	private void setData() {

		listrecording_magnify = m_context.getResources().getStringArray(
				R.array.listrecording_magnify);
		// The last matching entry wins. With no match the index stays at 2, and the next line
		// rewrites the config with that entry, so an unknown saved value is replaced.
		for (int i = 0; i < listrecording_magnify.length; i++) {
			if (configEntity.recording_magnify.equals(listrecording_magnify[i])) {
				m_nrecording_magnify = i;
			}
		}
		configEntity.recording_magnify = listrecording_magnify[m_nrecording_magnify];
		m_tv_recording_magnify.setText(configEntity.recording_magnify);

		listprotocol = new String[] { "TCP", "UDP" };
		listSize = m_context.getResources().getStringArray(
				R.array.camara_setting_size_array);
		// Sizes are filtered only when VidEncWindow.mParameters holds camera parameters. Otherwise
		// the full resource list is offered.
		if (VidEncWindow.mParameters != null) {
			filterUnsupported(sizeListToStringList(VidEncWindow.mParameters
					.getSupportedPreviewSizes()));
		}
		listQuality = m_context.getResources().getStringArray(
				R.array.camara_setting_quality_array);
		listFlow = m_context.getResources().getStringArray(
				R.array.camara_setting_flow_array);
		int i = 0;

		// keep only the bitrates up to the meeting's maximum rate
		for (i = 0; i < listFlow.length; i++) {
			int rate = Integer.parseInt(listFlow[i].substring(0,
					listFlow[i].indexOf(' ')));
			if (rate > ActiveMeeting7Activity.m_MaxRate) {
				break;
			}
		}
		// i counts the leading entries at or under the cap, because the loop stops at the first
		// entry that is over it. For rates 128, 256 and 512 with a cap of 300, i is 2 and
		// listFlow1 gets the first two. If the first entry is already over the cap, listFlow1 is
		// empty.
		listFlow1 = new String[i];
		for (int j = 0; j < i; j++) {
			listFlow1[j] = listFlow[j];
		}

		listVideoFps = m_context.getResources().getStringArray(
				R.array.setting_video_fps_array);
		listvideo_compact_array = m_context.getResources().getStringArray(
				R.array.setting_video_compact_array);
		listhardware_expedite_array = m_context.getResources().getStringArray(
				R.array.setting_video_hardware_expedite_array);
		listaudioAlgorithm = m_context.getResources().getStringArray(
				R.array.setting_audio_algorithm_array);
		listcheckbox_AEC = m_context.getResources().getStringArray(
				R.array.setting_checkbox_AEC);
		listShowVideoInfo = m_context.getResources().getStringArray(
				R.array.setting_show_video);

		m_tvVideoFps.setText(new StringBuilder()
				.append(configEntity.frameRate).toString());
		m_tvlistSize.setText(configEntity.previewSize);
		// quality, open_hard_solution, isAECEnable and audioAlgorithm are used directly as array
		// indices, so a saved value outside the array's range throws here.
		m_tvlistQuality.setText(listQuality[configEntity.quality]);
		m_tvlistFlow.setText(new StringBuilder().append(configEntity.flow)
				.append(" kbps").toString());
		m_tvhardware_expedite_array
				.setText(listhardware_expedite_array[configEntity.open_hard_solution]);
		m_tvcheckbox_AEC.setText(listcheckbox_AEC[configEntity.isAECEnable]);
		m_audio_aec = configEntity.isAECEnable;

		// Finds the saved preview size in the filtered list. Index 0 is used when it is absent,
		// for example after filtering removed it.
		for (i = 0; i < listSize.length; i++) {
			if (configEntity.previewSize.equals(listSize[i])) {
				m_size = i;
				break;
			} else {
				if (i == listSize.length - 1) {
					i = 0;
					break;
				}
			}
		}
		m_size = i;

		// Flow is matched on the full label built as "<flow> kbps", so a saved 384 matches "384
		// kbps". A value trimmed away by the rate cap falls back to index 0.
		for (i = 0; i < listFlow1.length; i++) {
			if (listFlow1[i].equals(new StringBuilder()
					.append(configEntity.flow).append(" kbps").toString())) {
				break;
			}
		}
		if (i == listFlow1.length) {
			i = 0;
		}
		m_flow = i;


		if (configEntity.isShowVideoInfo) {
			m_isshowinfo = 0;
			m_tv_showvedioinfo.setText(listShowVideoInfo[0]);
		} else {
			m_isshowinfo = 1;
			m_tv_showvedioinfo.setText(listShowVideoInfo[1]);
		}

		// Frame rate is compared as a decimal string against the fps labels. With no match, index
		// 0 is preselected in pickers and used by DPAD stepping.
		for (i = 0; i < listVideoFps.length; i++) {
			if (new StringBuilder().append(configEntity.frameRate).toString()
					.equals(listVideoFps[i])) {
				break;
			}
		}
		if (i == listVideoFps.length) {
			i = 0;
		}
		m_fps = i;

		// Unlike size, flow and fps, these indices are taken from the config as they are, without
		// a search.
		m_audio_algorithm = configEntity.audioAlgorithm;

		m_quality = configEntity.quality;
		m_tvaudioAlgorithm
				.setText(listaudioAlgorithm[configEntity.audioAlgorithm]);

		m_hardware_expedite = configEntity.open_hard_solution;
		m_videoCompact = configEntity.videoCompact;
		// Any nonzero protocol value is shown as UDP at index 1, matching listprotocol's order of
		// TCP then UDP.
		if (configEntity.protocol == 0) {
			m_protocol = 0;
			tv_tcpudp.setText("TCP");
		} else {
			m_protocol = 1;
			tv_tcpudp.setText("UDP");
		}
		if (configEntity.protocolsend == 0) {
			m_protocolsend = 0;
			tv_tcpudpsend.setText("TCP");
		} else {
			m_protocolsend = 1;
			tv_tcpudpsend.setText("UDP");
		}
		// Room type 1 shows the receive-stream row, labelled with the stream at the current index.
		if (ActiveMeeting7Activity.m_roomtype == 1) {
			video_receive_lay.setVisibility(View.VISIBLE);
			SetStream(m_curStreamIDIndex);
		}
		SetPlayDeviceText();
		// The dialog always opens on the first tab.
		SetGUIDShow(0);


	}

	/**
	 * Dispatches on the clicked view's id. Picker rows open a single-choice AlertDialog
	 * preselected at the current index, and a pick writes the index field, configEntity and the
	 * label before closing the picker. Toggle rows step and wrap exactly as DPAD right does.
	 */
	@Override
	public void onClick(View v) {
		int i = 0;
		switch (v.getId()) {
		case R.id.play_device_lay:
			Setm_nplaydeviceChange();
			break;
		case R.id.tv_guid1:
			SetGUIDShow(0);

			break;
		case R.id.tv_guid2:
			SetGUIDShow(1);
			break;
		case R.id.tv_guid3:
			SetGUIDShow(2);
			break;
		case R.id.linearLayoutset2: {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setTitle(m_context.getString(R.string.please_select))
					.setSingleChoiceItems(listVideoFps, m_fps,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									m_fps = which;
									configEntity.frameRate = Integer
											.parseInt(listVideoFps[m_fps]);
									m_tvVideoFps.setText(listVideoFps[m_fps]);
									dialog.dismiss();
								}
							}).show();
			break;
		}
		// Unlike the other pickers, the preselected index is searched again from
		// configEntity.previewSize instead of taken from m_size, falling back to 0.
		case R.id.linearLayoutset3: {
			i = 0;
			int lenth = listSize.length;

			for (i = 0; i < lenth; i++) {
				if (configEntity.previewSize.equals(listSize[i])) {
					break;
				}
				if (i == lenth - 1) {
					i = 0;
					break;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setTitle(m_context.getString(R.string.please_select))
					.setSingleChoiceItems(listSize, i,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									configEntity.previewSize = listSize[which];
									m_size = which;
									m_tvlistSize.setText(configEntity.previewSize);
									dialog.dismiss();
								}
							}).show();
			break;
		}
		case R.id.linearLayoutset4: {

			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setTitle(m_context.getString(R.string.please_select))
					.setSingleChoiceItems(listQuality, m_quality,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									m_quality = which;
									configEntity.quality = m_quality;
									m_tvlistQuality.setText(listQuality[m_quality]);
									dialog.dismiss();
								}
							}).show();
			break;
		}
		case R.id.linearLayoutset5:
			// Preselects the entry whose label equals the saved flow plus " kbps", or the first
			// entry when none does.
			int len = listFlow1.length;
			for (i = 0; i < len; i++) {
				if (listFlow1[i].equals(new StringBuilder()
						.append(configEntity.flow).append(" kbps").toString())) {
					break;
				}
			}
			if (i == len) {
				i = 0;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setTitle(m_context.getString(R.string.please_select))
					.setSingleChoiceItems(listFlow1, i,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// If parsing the picked label fails, the catch leaves m_flow
									// at 0 and flow at 384. The label is then rebuilt from
									// configEntity.flow in either case.
									try {
										m_flow = which;
										configEntity.flow = Integer
												.parseInt(listFlow1[which]
														.substring(
																0,
																listFlow1[which]
																		.indexOf(' ')));
									} catch (Exception e) {
										if (listFlow1.length > 3) {
											m_flow = 3;
										}
										m_flow = 0;
										configEntity.flow = 384;
									}
									m_tvlistFlow.setText(new StringBuilder()
											.append(configEntity.flow)
											.append(" kbps").toString());
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.video_receive_lay:
			// The size check keeps the modulo from dividing by zero. With three streams, index 2
			// advances to 0.
			if (m_StreamIDClsList != null && m_StreamIDClsList.size() > 0) {
				try {
					m_curStreamIDIndex++;
					m_curStreamIDIndex = m_curStreamIDIndex
							% m_StreamIDClsList.size();
				} catch (Exception e) {
				}
				SetStream(m_curStreamIDIndex);
			}
			break;
		case R.id.linearLayoutset6:
			m_hardware_expedite++;
			m_hardware_expedite %= listhardware_expedite_array.length;
			m_tvhardware_expedite_array
					.setText(listhardware_expedite_array[m_hardware_expedite]);
			configEntity.open_hard_solution = m_hardware_expedite;
			break;
		case R.id.linearLayoutset2_1:
			m_audio_aec++;
			m_audio_aec %= listcheckbox_AEC.length;
			m_tvcheckbox_AEC.setText(listcheckbox_AEC[m_audio_aec]);
			configEntity.isAECEnable = m_audio_aec;
			break;
		case R.id.linearLayoutrecording_magnify:
			AlertDialog.Builder builderrecordingmagnify = new AlertDialog.Builder(
					m_context);
			builderrecordingmagnify
					.setTitle(m_context.getString(R.string.please_select))
					.setSingleChoiceItems(listrecording_magnify,
							m_nrecording_magnify,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									m_nrecording_magnify = which;
									configEntity.recording_magnify = listrecording_magnify[which];
									m_tv_recording_magnify
											.setText(configEntity.recording_magnify);
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.linearLayoutset2_2:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(m_context);
			builder2.setTitle("请选择")
					.setSingleChoiceItems(listaudioAlgorithm,
							m_audio_algorithm,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									m_audio_algorithm = which;
									configEntity.audioAlgorithm = m_audio_algorithm;
									m_tvaudioAlgorithm
											.setText(listaudioAlgorithm[m_audio_algorithm]);
									dialog.dismiss();
								}
							}).show();



			break;
		case R.id.linearLayoutsetshowvideo:
			m_isshowinfo++;
			m_isshowinfo %= listShowVideoInfo.length;
			m_tv_showvedioinfo.setText(listShowVideoInfo[m_isshowinfo]);

			if (m_isshowinfo == 0) {
				configEntity.isShowVideoInfo = true;
			} else {
				configEntity.isShowVideoInfo = false;
			}
			break;

		case R.id.linearLayoutsettcpudp:
			m_protocol++;
			m_protocol %= listprotocol.length;
			tv_tcpudp.setText(listprotocol[m_protocol]);
			configEntity.protocol = m_protocol;
			break;

		case R.id.linearLayoutsettcpudpsend:
			m_protocolsend++;
			m_protocolsend %= listprotocol.length;
			tv_tcpudpsend.setText(listprotocol[m_protocolsend]);
			configEntity.protocolsend = m_protocolsend;
			break;

		// restore the recommended default settings
		case R.id.linearLayoutset2_3:
			configEntity.videoCompact = 1;
			// Uses the third fps entry, together with m_fps = 2 below, so listVideoFps needs at
			// least three entries.
			configEntity.frameRate = Integer.parseInt(listVideoFps[2]);
			m_tvVideoFps.setText(new StringBuilder()
					.append(configEntity.frameRate).toString());

			m_nrecording_magnify = 2;
			configEntity.recording_magnify = listrecording_magnify[2];

			m_tv_recording_magnify
					.setText(configEntity.recording_magnify);

			// Prefers 640*480 and falls back to index 0 when the filtered size list lacks it.
			configEntity.previewSize = "640*480";

			for (i = 0; i < listSize.length; i++) {
				if (configEntity.previewSize.equals(listSize[i])) {
					break;
				}
				if (i == listSize.length - 1) {
					i = 0;
					break;
				}
			}

			configEntity.protocol = 1;
			m_protocol = 1;

			tv_tcpudp.setText("UDP");

			configEntity.protocolsend = 0;
			m_protocolsend = 0;
			tv_tcpudpsend.setText("TCP");

			m_size = i;
			configEntity.previewSize = listSize[i];
			m_tvlistSize.setText(configEntity.previewSize);

			configEntity.quality = 1;
			m_quality = 1;
			m_tvlistQuality.setText(listQuality[configEntity.quality]);

			// Picks the fourth allowed bitrate when at least four survived the rate cap, otherwise
			// the first.
			if (listFlow1.length < 4) {
				m_flow = 0;
				configEntity.flow = Integer.parseInt(listFlow1[0].substring(0,
						listFlow1[0].indexOf(' ')));
			} else {
				m_flow = 3;
				configEntity.flow = Integer.parseInt(listFlow1[3].substring(0,
						listFlow1[3].indexOf(' ')));
			}

			m_tvlistFlow.setText(new StringBuilder()
					.append(configEntity.flow).append(" kbps").toString());

			configEntity.open_hard_solution = 1;
			// Hardware acceleration is set to 0 when the manufacturer string contains the name
			// checked here in either case, and to 1 for every other device.
			if (Build.MANUFACTURER.contains("HUAWEI")
					|| Build.MANUFACTURER.contains("huawei")) {
				configEntity.open_hard_solution = 0;
			} else {
				configEntity.open_hard_solution = 1;
			}
			m_tvhardware_expedite_array
					.setText(listhardware_expedite_array[configEntity.open_hard_solution]);

			configEntity.isAECEnable = 1;
			m_tvcheckbox_AEC
					.setText(listcheckbox_AEC[configEntity.isAECEnable]);

			configEntity.audioAlgorithm = 2;

			m_tvaudioAlgorithm
					.setText(listaudioAlgorithm[configEntity.audioAlgorithm]);

			m_videoCompact = 1;

			m_hardware_expedite = configEntity.open_hard_solution;
			m_isshowinfo = 0;
			configEntity.isShowVideoInfo = true;
			m_tv_showvedioinfo.setText(listShowVideoInfo[0]);
			m_audio_aec = 1;
			m_audio_algorithm = 2;

			m_fps = 2;
			m_nplaydevice = 0;
			SetPlayDeviceText();

			break;

		case R.id.set_layout1_ok:
			// The play device choice enters the config only here, before saving. The message
			// carries the configEntity object itself with CMD "Notify_ChangeAudioAlgorithm" to the
			// activity's static handler.
			configEntity.nplaydevice = m_nplaydevice;
			saveConfig();
			dismiss();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("CMD", "Notify_ChangeAudioAlgorithm");
			msg.setData(bundle);
			msg.obj = configEntity;

			ActiveMeeting7Activity.mHandler.sendMessage(msg);
			m_context.showReturnMenuBtn1(true, 1);
			break;
		// Cancel skips saveConfig, so its edits stay only in this dialog's configEntity, which a
		// new dialog reloads from ConfigService.
		case R.id.set_layout1_cancel:
			m_context.showReturnMenuBtn1(true, 1);
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Tab 0 shows the video rows, tab 1 the audio rows plus the play device row when MainActivity
	 * allows it, and tab 2 the hardware, info and protocol rows. The recording-magnify row is
	 * hidden on all three tabs. Any other value changes nothing.
	 */
	public void SetGUIDShow(int ncurrIndex) {

		switch (ncurrIndex) {
		case 0:
			currIndex = 0;
			setButton(tv_guid1);
			m_linear2.setVisibility(View.VISIBLE);
			m_linear3.setVisibility(View.VISIBLE);
			m_linear4.setVisibility(View.VISIBLE);
			m_linear5.setVisibility(View.VISIBLE);
			// With streams to pick from, DPAD down goes from the flow row to the stream row and
			// then to OK. Otherwise it goes from the flow row straight to OK.
			if (ActiveMeeting7Activity.m_roomtype == 1
					&& m_StreamIDClsList != null
					&& m_StreamIDClsList.size() > 0) {
				m_linear5.setNextFocusDownId(R.id.video_receive_lay);
				video_receive_lay.setNextFocusDownId(R.id.set_layout1_ok);
				video_receive_lay.setVisibility(View.VISIBLE);
			} else {
				m_linear5.setNextFocusDownId(R.id.set_layout1_ok);
				video_receive_lay.setVisibility(View.GONE);
			}
			m_linear6.setVisibility(View.GONE);
			m_linear7.setVisibility(View.GONE);
			m_linear8.setVisibility(View.GONE);
			m_linearshowvideo.setVisibility(View.GONE);
			linearLayoutsettcpudp.setVisibility(View.GONE);
			linearLayoutsettcpudpsend.setVisibility(View.GONE);
			m_linearrecording_magnify.setVisibility(View.GONE);
			m_play_device_lay.setVisibility(View.GONE);
			break;

		case 1:
			currIndex = 1;
			setButton(tv_guid2);
			m_linear2.setVisibility(View.GONE);
			m_linear3.setVisibility(View.GONE);
			m_linear4.setVisibility(View.GONE);
			m_linear5.setVisibility(View.GONE);
			m_linear6.setVisibility(View.GONE);
			m_linear7.setVisibility(View.VISIBLE);
			m_linear8.setVisibility(View.VISIBLE);
			m_linearshowvideo.setVisibility(View.GONE);
			linearLayoutsettcpudp.setVisibility(View.GONE);
			linearLayoutsettcpudpsend.setVisibility(View.GONE);
			m_linearrecording_magnify.setVisibility(View.GONE);
			video_receive_lay.setVisibility(View.GONE);
			if (MainActivity.m_CanChangePlayDevice)
				m_play_device_lay.setVisibility(View.VISIBLE);
			break;

		case 2:
			currIndex = 2;
			setButton(tv_guid3);
			m_linear2.setVisibility(View.GONE);
			m_linear3.setVisibility(View.GONE);
			m_linear4.setVisibility(View.GONE);
			m_linear5.setVisibility(View.GONE);
			m_linear6.setVisibility(View.VISIBLE);
			m_linear7.setVisibility(View.GONE);
			m_linear8.setVisibility(View.GONE);
			m_linearshowvideo.setVisibility(View.VISIBLE);
			linearLayoutsettcpudp.setVisibility(View.VISIBLE);
			linearLayoutsettcpudpsend.setVisibility(View.VISIBLE);
			m_linearrecording_magnify.setVisibility(View.GONE);
			m_play_device_lay.setVisibility(View.GONE);
			video_receive_lay.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Records the id in the static field and moves m_curStreamIDIndex to the first stream with
	 * that id. If no stream matches, the index is left unchanged. A null list throws inside the
	 * try and is ignored.
	 */
	public void SetCurStream(int ncurStreamID) {
		try {
			m_nCurStreamID = ncurStreamID;
			for (int i = 0; i < m_StreamIDClsList.size(); i++) {
				if (ncurStreamID == m_StreamIDClsList.get(i).m_StreamID) {
					m_curStreamIDIndex = i;
					break;
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Reapplies the stream id kept in the static field, if one was set, and for room type 1 shows
	 * the receive row labelled with that stream. Any exception is swallowed.
	 */
	public void SetData1() {
		try {
			if (m_nCurStreamID != -1) {
				SetCurStream(m_nCurStreamID);
				if (ActiveMeeting7Activity.m_roomtype == 1) {
					video_receive_lay.setVisibility(View.VISIBLE);
					SetStream(m_curStreamIDIndex);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Labels the stream by width: over 720 uses super_clear, over 352 uses high_definition, and
	 * anything else uses standard_definition. So 1280 is super clear, 640 is high and exactly 352
	 * is standard. Each label is followed by width*height and the bandwidth. An empty list or an
	 * index past its end shows a toast. A negative index throws inside the try and leaves the text
	 * unchanged.
	 */
	public void SetStream(int M_curStreamIDIndex) {

		try {
			if (m_StreamIDClsList == null || m_StreamIDClsList.size() == 0
					|| M_curStreamIDIndex >= m_StreamIDClsList.size()) {
				CommonUtil.showToast(m_context, R.string.video_rcv_get_error, Toast.LENGTH_SHORT);
				return;
			}

			if (m_StreamIDClsList.get(M_curStreamIDIndex).m_StreamWidth > 720) {
				video_receive_text.setText(new StringBuilder()
						.append(m_context
								.getString(R.string.super_clear))
						.append(m_StreamIDClsList
								.get(M_curStreamIDIndex).m_StreamWidth)
						.append("*")
						.append(m_StreamIDClsList
								.get(M_curStreamIDIndex).m_StreamHeight)
						.append("  ")
						.append(m_StreamIDClsList
								.get(M_curStreamIDIndex).m_StreamnBandwidth)
						.append("kbps)").toString());
			} else if (m_StreamIDClsList
					.get(M_curStreamIDIndex).m_StreamWidth > 352) {
				video_receive_text
						.setText(new StringBuilder()
								.append(m_context
										.getString(R.string.high_definition))
								.append(m_StreamIDClsList
										.get(M_curStreamIDIndex).m_StreamWidth)
								.append("*")
								.append(m_StreamIDClsList
										.get(M_curStreamIDIndex).m_StreamHeight)
								.append("  ")
								.append(m_StreamIDClsList
										.get(M_curStreamIDIndex).m_StreamnBandwidth)
								.append("kbps)").toString());
			} else {
				video_receive_text
						.setText(new StringBuilder()
								.append(m_context
										.getString(R.string.standard_definition))
								.append(m_StreamIDClsList
										.get(M_curStreamIDIndex).m_StreamWidth)
								.append("*")
								.append(m_StreamIDClsList
										.get(M_curStreamIDIndex).m_StreamHeight)
								.append("  ")
								.append(m_StreamIDClsList
										.get(M_curStreamIDIndex).m_StreamnBandwidth)
								.append("kbps)").toString());
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Holds the only pending focus-check timer; scheduling a new one cancels it first.
	 */
	Timer timer1 = null;
	// switches the visible tab to follow the focused tab button
	Handler timerHandler = new Handler() {
		// Built with no Looper argument, so messages run on the thread that created the dialog.
		// That lets the view and focus calls here avoid the Timer thread. Message 1 switches tabs
		// only when the focused view is a tab button different from the current tab. A null focus
		// throws inside the try and is ignored.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					if (timer1 != null)
						timer1.cancel();

					if (tv_guid1.getId() == getCurrentFocus().getId()) {
						if (currIndex != 0) {
							currIndex = 0;
							setButton(tv_guid1);
							SetGUIDShow(0);
						}
					} else if (tv_guid2.getId() == getCurrentFocus().getId()) {
						if (currIndex != 1) {
							currIndex = 1;
							setButton(tv_guid2);
							SetGUIDShow(1);
						}
					} else if (tv_guid3.getId() == getCurrentFocus().getId()) {
						if (currIndex != 2) {
							currIndex = 2;
							setButton(tv_guid3);
							SetGUIDShow(2);
						}
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Posts message 1 to timerHandler after 10 ms, from a Timer thread, so the tab check runs
	 * shortly after the key has been handled, when focus may have moved. Each call cancels the
	 * previous timer, so rapid key presses leave a single check pending.
	 */
	private void getCurrentFocusBtn() {
		if (timer1 != null)
			timer1.cancel();

		timer1 = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				timerHandler.sendMessage(message);
			}
		};
		timer1.schedule(task, 10);
	}

	/**
	 * Marks v as the selected tab by setting its background and remembering it. The text colour is
	 * set only when switching from a different, already remembered button.
	 */
	private void setButton(Button v) {
		if (currentButton != null
				&& currentButton.getId() != v.getId()) {
			v.setTextColor(m_context.getResources().getColor(
					R.color.text_info));
		}
		v.setBackgroundResource(R.drawable.select_textbtn);
		currentButton = v;
	}

	/**
	 * For room type 1, turns the current stream index into a stream id, using 0 when the list is
	 * null or the index is out of range. That id is passed to nativeSelectCombineStream and kept
	 * in the static field for SetData1. The config is saved for every room type.
	 */
	private void saveConfig() {
		if (ActiveMeeting7Activity.m_roomtype == 1) {
			try {
				m_nCurStreamID = m_StreamIDClsList.get(m_curStreamIDIndex).m_StreamID;
			} catch (Exception e) {
				m_nCurStreamID = 0;
			}

			ActiveMeeting7Activity.nativeSelectCombineStream(m_nCurStreamID);
		}
		ConfigService.SaveConfig(m_context, configEntity);
	}
}
