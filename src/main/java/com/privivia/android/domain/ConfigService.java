/*
 * Loads and saves the audio and video settings in the private preferences file "setting".
 * LoadConfig starts from a fresh ConfigEntity and overrides each field with any stored value, so a
 * missing key keeps the entity's own default. SaveConfig writes every field back. Both methods
 * must use the same key for a field, or a saved value is never read back.
 */
package com.privivia.android.domain;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 音视频设置的读取和保存(SharedPreferences "setting"，AudioRecPlay也从这里读取)
 */
public class ConfigService {

	public static ConfigEntity LoadConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		ConfigEntity entity = new ConfigEntity();
		// Each key must keep one type, because getInt throws ClassCastException on a value that
		// was saved as another type.
		entity.protocol = sp.getInt("protocol", entity.protocol);
		entity.protocolsend = sp.getInt("protocolsend", entity.protocolsend);
		// The stored key is "isAECEnable1", not the field name, and SaveConfig writes the same
		// key.
		entity.isAECEnable = sp.getInt("isAECEnable1", entity.isAECEnable);
		entity.echoTime = sp.getInt("echoTime", entity.echoTime);
		entity.audioAlgorithm = sp.getInt("audioAlgorithm", entity.audioAlgorithm);
		entity.previewSize = sp.getString("previewSize", "640*480");	// 设置对话框"恢复默认"的大小
		entity.frameRate = sp.getInt("frameRate", entity.frameRate);
		entity.flow = sp.getInt("flow", entity.flow);
		entity.quality = sp.getInt("quality", entity.quality);
		entity.videoCompact = sp.getInt("videoCompact", entity.videoCompact);
		entity.recording_magnify = sp.getString("recording_magnify", entity.recording_magnify);
		entity.isShowVideoInfo = sp.getBoolean("isShowVideoInfo", entity.isShowVideoInfo);
		entity.nplaydevice = sp.getInt("nplaydevice", entity.nplaydevice);
		entity.open_hard_solution = sp.getInt("open_hard_solution", entity.open_hard_solution);
		return entity;
	}

	public static void SaveConfig(Context context, ConfigEntity entity) {
		// All fields go in one edit, and commit writes synchronously, blocking the calling thread
		// until the file is saved.
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putInt("protocol", entity.protocol)
				.putInt("protocolsend", entity.protocolsend)
				.putInt("isAECEnable1", entity.isAECEnable)
				.putInt("echoTime", entity.echoTime)
				.putInt("audioAlgorithm", entity.audioAlgorithm)
				.putString("previewSize", entity.previewSize)
				.putInt("frameRate", entity.frameRate)
				.putInt("flow", entity.flow)
				.putInt("quality", entity.quality)
				.putInt("videoCompact", entity.videoCompact)
				.putString("recording_magnify", entity.recording_magnify)
				.putBoolean("isShowVideoInfo", entity.isShowVideoInfo)
				.putInt("nplaydevice", entity.nplaydevice)
				.putInt("open_hard_solution", entity.open_hard_solution)
				.commit();
	}
}
