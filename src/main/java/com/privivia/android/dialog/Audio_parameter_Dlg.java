/*
 * Audio settings dialog that lets the user cycle the echo-suppression option, toggle the playback
 * device and run a record-then-play test. The test is a state machine held in m_StartTmp (1 ready
 * to record, 2 recording, 3 recorded, 4 playing), stepped by start_audio_btn clicks. One-second
 * ticks are posted through InviteHandler, which advances the progress bars and ends each phase.
 * Settings live in a ConfigEntity loaded at construction and saved on dismiss.
 */
package com.privivia.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.WindowDisplay;

import com.privivia.android.ActiveMeeting7.AudioRecPlay;
import com.privivia.android.ActiveMeeting7.MainActivity;
import com.privivia.android.ActiveMeeting7.R;
import com.privivia.android.domain.ConfigEntity;
import com.privivia.android.domain.ConfigService;

public class Audio_parameter_Dlg extends Dialog implements View.OnClickListener
{

	LinearLayout m_echo_suppression_layout;
	LinearLayout m_audio_ceshi_id;
	Button m_recording_ceshi_id;
	Button m_ok;
	Button m_cancel;
	TextView m_echo_suppression_id;

	LinearLayout play_device_lay;// 播放设备选择
	private RelativeLayout audio_parameter_rlayout;
	public TextView play_device_id;// 播放设备选择
	/**
	 * Labels for the echo-suppression choices, indexed by m_ncheckbox_AEC.
	 */
	private String[] listcheckbox_AEC;
	public Button start_audio_btn;
	public Button repeat_audio_btn;
	/**
	 * Set on the first recording start; the repeat button only checks it for null.
	 */
	private String mFileName = null;

	/**
	 * Returns the dialog's vertical pixel value computed in the constructor.
	 */
	public int getPxY()
	{
		return pxY;
	}

	/**
	 * Test state: 1 ready to record, 2 recording, 3 recorded, 4 playing.
	 */
	public int m_StartTmp = 1;
	/**
	 * Seconds recorded so far, counted by record ticks and capped at m_time_Max; also sets the
	 * playback length.
	 */
	public static int n_time_tmp = 0;
	/**
	 * Seconds played back so far, counted by play ticks.
	 */
	public static int n_time_tmp1 = 0;
	/**
	 * Static and replaced by each init, so only the newest dialog's handler is reachable through
	 * it.
	 */
	public static InviteHandler m_inviteHandler = null;
	/**
	 * Longest recording in ticks; each tick adds 10 to the 0..100 progress bar.
	 */
	final int m_time_Max = 10;
	public static boolean isInitBool = false;
	private ProgressBar m_progressBar1;
	private ProgressBar m_progressBar2;
	/**
	 * Audio engine created in init and used for capture, the output track and file reads.
	 */
	public AudioRecPlay audio = null;

	public int m_nplaydevice = 0;// 播放设备 0:内置扬声器 1: 外置声卡
	private ConfigEntity configEntity;

	/**
	 * The context must be a MainActivity or the cast throws.
	 */
	public Audio_parameter_Dlg(Context context, int theme)
	{
		super(context, theme);
		// Loaded before init because init reads isAECEnable and nplaydevice from it.
		configEntity = ConfigService.LoadConfig(context);

		// Set before init, which reads resources through it.
		m_MainActivity = (MainActivity) context;
		setContentView(R.layout.audio_parameter_layout);
		init();
		m_nplaydevice = configEntity.nplaydevice;
		// Runs after init because init assigns audio_parameter_rlayout.
		pxY = WindowDisplay.getDialogDisplayPixel(m_MainActivity,
				audio_parameter_rlayout);
	}

	MainActivity m_MainActivity;
	/**
	 * Index into listcheckbox_AEC.
	 */
	int m_ncheckbox_AEC = 0;// 回音抑制：0：关闭 ，1：打开

	/**
	 * Binds the views, resets the static test counters and starts the audio engine with the stored
	 * play device.
	 */
	public void init()
	{
		m_echo_suppression_layout = (LinearLayout) findViewById(R.id.echo_suppression_layout);
		play_device_lay = (LinearLayout) findViewById(R.id.play_device_lay);// 添加播放设备选择按钮

		m_audio_ceshi_id = (LinearLayout) findViewById(R.id.audio_ceshi_id);// 音频参数测试
		m_recording_ceshi_id = (Button) findViewById(R.id.recording_ceshi_id);

		m_echo_suppression_layout.setOnClickListener(this);
		m_recording_ceshi_id.setOnClickListener(this);

		m_ok = (Button) findViewById(R.id.but_join_join);
		m_cancel = (Button) findViewById(R.id.but_join_cancel);
		play_device_id = (TextView) findViewById(R.id.play_device_id);
		audio_parameter_rlayout = (RelativeLayout) findViewById(R.id.audio_parameter_rlayout);
		m_ok.setOnClickListener(this);

		m_echo_suppression_id = (TextView) findViewById(R.id.echo_suppression_id);

		m_cancel.setOnClickListener(this);
		listcheckbox_AEC = m_MainActivity.getResources().getStringArray(
				R.array.setting_checkbox_AEC);
		// The stored value is used directly as an array index, so it must lie in 0..length-1.
		m_ncheckbox_AEC = configEntity.isAECEnable;
		m_echo_suppression_id.setText(listcheckbox_AEC[m_ncheckbox_AEC]);

		play_device_lay.setOnClickListener(this);

		// The static counters are reset because a previous dialog may have left them changed.
		m_StartTmp = 1;
		n_time_tmp = 0;
		isInitBool = true;
		n_time_tmp1 = 0;
		m_inviteHandler = null;
		audio = null;
		
		// The play-device row is shown only when MainActivity allows it; otherwise the layout's
		// own visibility applies.
		if (MainActivity.m_CanChangePlayDevice)
		{
			play_device_lay.setVisibility(View.VISIBLE);
		} 
		start_audio_btn = (Button) findViewById(R.id.start_audio_btn);
		repeat_audio_btn = (Button) findViewById(R.id.repeat_audio_btn);
		m_progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		m_progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

		// Always true here, since m_inviteHandler was set to null a few lines above.
		if (m_inviteHandler == null)
		{
			m_inviteHandler = new InviteHandler();
		}
		n_time_tmp = 0;
		n_time_tmp1 = 0;
		audio = new AudioRecPlay(m_MainActivity, 1);
		if (audio != null)
		{
			audio.setAudioPlayDevice(configEntity.nplaydevice);
		}
		// Sends message 5 straight away, which calls audio.start() on the handler's thread.
		m_inviteHandler.postDelayed(startAudioRunnable, 0);

		m_nplaydevice = configEntity.nplaydevice;
		Setplay_device_idText();
		start_audio_btn.setOnClickListener(this);
		repeat_audio_btn.setOnClickListener(this);
		// The repeat button stays hidden and disabled until the first record tick shows it.
		repeat_audio_btn.setEnabled(false);
		repeat_audio_btn.setVisibility(View.INVISIBLE);

	}

	/**
	 * 0 shows the built-in label; any other value shows the external label.
	 */
	public void Setplay_device_idText()
	{
		if (m_nplaydevice == 0)
		{
			play_device_id.setText(R.string.otherplay_device);// 内置
		} else
		{
			play_device_id.setText(R.string.usbplay_device);// 外置
		}
	}

	/**
	 * Handles volume updates carried as a "CMD" string in the Bundle, and tick messages picked by
	 * what.
	 */
	public class InviteHandler extends Handler
	{
		@Override
		public void handleMessage(Message nMsg)
		{
			super.handleMessage(nMsg);
			int nNum = 0;
			// Tick messages from the Runnables carry no data; getData() then returns an empty
			// Bundle, tCmd is null and control falls through to the switch.
			Bundle tBundle = nMsg.getData();
			String tCmd = tBundle.getString("CMD");
			if (tCmd == "PlayVolumeData")
			{
				int i = tBundle.getInt("VOLUME");
				// Volume is clamped to 100, the progress bar's range.
				if (i > 100)
				{
					i = 100;
				}
				m_progressBar2.setProgress(i);
			} else if (tCmd == "RecorderVolumeData")
			{
				int i = tBundle.getInt("VOLUME");
				if (i > 100)
				{
					i = 100;
				}
				m_progressBar2.setProgress(i);
			} else
			{
				switch (nMsg.what)
				{
				// The case labels work because these final ints have constant initializers.
				case g_startRecord: // 开始录制音频
					repeat_audio_btn.setVisibility(View.VISIBLE);
					repeat_audio_btn.setEnabled(true);
					m_progressBar1.setMax(100);
					n_time_tmp++;
					// Ticks 1 to 10 set progress 10 to 100; tick 10 posts tick 11 with no delay,
					// and tick 11 exceeds the cap and ends the recording.
					if (n_time_tmp > m_time_Max)
					{
						n_time_tmp = m_time_Max;
						m_StartTmp = 3;
						start_audio_btn.setText("开始播放");
						m_progressBar1.setProgress(0);
						Audio_parameter_Dlg.this.stopRecording();
						repeat_audio_btn.setEnabled(true);
						m_progressBar2.setProgress(0);
					} else
					{
						// Enabled at the top of each tick and disabled here, so the repeat button
						// is usable only once recording ends.
						repeat_audio_btn.setEnabled(false);
						nNum = n_time_tmp * 10;
						if(nNum<=100)
						{
							m_progressBar1.setProgress(n_time_tmp * 10);
						}
						else
						{
							m_progressBar1.setProgress(100);
						}
						if (n_time_tmp == m_time_Max)
						{
							m_inviteHandler.postDelayed(recordTickRunnable, 0);
						} else
						{
							m_inviteHandler.postDelayed(recordTickRunnable,
									1000);
						}
					}
					break;
				case g_startplayRecord:
					n_time_tmp1++;
					if (n_time_tmp1 <= n_time_tmp)
					{
						m_StartTmp = 4;
						start_audio_btn.setText("停止播放");
						repeat_audio_btn.setEnabled(false);
						// The bar's maximum equals the recorded length, so playback fills it
						// fully; for example 4 recorded ticks give max 40 and play ticks 1 to 4
						// set 10 to 40.
						m_progressBar1.setMax(n_time_tmp * 10);
						nNum = n_time_tmp1 * 10;
						if(nNum<=100)
						{
							m_progressBar1.setProgress(n_time_tmp1 * 10);
						}
						else
						{
							m_progressBar1.setProgress(100);
						}

						m_inviteHandler.postDelayed(playTickRunnable, 1000);
					} else
					{
						// Playback has run as many ticks as were recorded; the dialog returns to
						// state 1, ready to record again.
						repeat_audio_btn.setEnabled(true);
						n_time_tmp1 = 0;
						start_audio_btn.setText("开始录制");
						m_StartTmp = 1;
						m_progressBar1.setProgress(0);
						m_progressBar2.setProgress(0);
						m_progressBar1.setMax((n_time_tmp) * 10);
						Audio_parameter_Dlg.this.stopPlaying();
					}
					break;
				// Value 5, sent only by startAudioRunnable from init.
				case g_startplayRecord + 2: // 开始播放音频 5
					audio.setPlaying(true);
					audio.start();
					break;
				default:
					break;
				}
			}

		}

		public InviteHandler()
		{
		}

		public InviteHandler(Looper L)
		{
			super(L);
		}
	}

	/**
	 * Posts one record tick (what = 1) to the handler.
	 */
	Runnable recordTickRunnable = new Runnable()
	{
		public void run()
		{
			Message message = new Message();
			message.what = g_startRecord;
			m_inviteHandler.sendMessage(message);
		}
	};

	/**
	 * Posts one play tick (what = 3) to the handler.
	 */
	Runnable playTickRunnable = new Runnable()
	{
		public void run()
		{
			Message message = new Message();
			message.what = g_startplayRecord;
			m_inviteHandler.sendMessage(message);
		}
	};

	Runnable startAudioRunnable = new Runnable()
	{
		public void run()
		{
			Message message = new Message();
			message.what = g_startplayRecord + 2;
			m_inviteHandler.sendMessage(message);
		}
	};

	/**
	 * Sets the chosen device, opens the output track only if it is not already playing, then
	 * resets the file read position; any exception is ignored.
	 */
	private void startPlaying()// 开始播放音频
	{
		try
		{
			audio.setAudioPlayDevice(m_nplaydevice);
			if (!audio.isPlaying())
			{
				audio.setPlaying(true);
				audio.SetOutTrk();
			}

			audio.SetReadFile();// 重置读文件
		} catch (Exception e)
		{
		}
	}

	/**
	 * Guards against a null engine; both bars are reset either way.
	 */
	private void stopPlaying()// 停止播放音频
	{
		if (audio != null)
		{
			audio.setPlaying(false);
			audio.end1();
		}
		m_progressBar1.setProgress(0);
		m_progressBar2.setProgress(0);
	}

	public final int g_startRecord = 1;
	public final int g_endRecord = 2;
	public final int g_startplayRecord = 3;// 开始播放音频
	public final int g_endplayRecord = 4;

	/**
	 * deleteFile runs before startVoice1 begins capture.
	 */
	private void startRecording()// 开始录制音频
	{
		audio.deleteFile();
		audio.startVoice1();
	}

	private void stopRecording()// 结束录制音频
	{
		m_progressBar1.setProgress(0);
		audio.stopVoice();
		audio.closefile();
	}

	/**
	 * OK and Cancel dismiss; the other rows edit settings or drive the test state machine.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.but_join_join:
			// dismiss saves the config again after this.
			ConfigService.SaveConfig(m_MainActivity, configEntity);
			dismiss();
			break;
		case R.id.but_join_cancel:
			// Reloading discards the echo-suppression change, and resetting m_nplaydevice matters
			// because dismiss writes it back into the config and saves it.
			configEntity = ConfigService.LoadConfig(m_MainActivity);
			m_nplaydevice = configEntity.nplaydevice;
			dismiss();
			break;
		case R.id.echo_suppression_layout:
			// Cycles through the labels; with two entries, 0 becomes 1 and 1 becomes 0.
			m_ncheckbox_AEC = (++m_ncheckbox_AEC) % (listcheckbox_AEC.length);
			configEntity.isAECEnable = m_ncheckbox_AEC;
			m_echo_suppression_id.setText(listcheckbox_AEC[m_ncheckbox_AEC]);
			break;
		case R.id.play_device_lay:
			// Only the field changes; it reaches the engine on the next startPlaying and the
			// config on dismiss.
			if (m_nplaydevice == 0)
			{
				m_nplaydevice = 1;
			} else
			{
				m_nplaydevice = 0;
			}
			Setplay_device_idText();
			break;
		case R.id.recording_ceshi_id:
			m_audio_ceshi_id.setVisibility(v.VISIBLE);
			break;
		case R.id.start_audio_btn:
			// State 1: start recording and the tick count from zero.
			if (m_StartTmp == 1)
			{// 点击开始录制音频
				start_audio_btn.setText("停止录制");
				m_StartTmp = 2;
				n_time_tmp = 0;
				if (mFileName == null)
				{
					mFileName = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					mFileName += "/iactive_audio.pcm";
				}
				// The first tick fires almost at once, so n_time_tmp becomes 1 right away.
				m_inviteHandler.postDelayed(recordTickRunnable, 1);
				startRecording();
			} else if (m_StartTmp == 2)
			{
				m_progressBar1.setProgress(0);
				repeat_audio_btn.setEnabled(true);
				m_StartTmp = 3; // 3号状态
				start_audio_btn.setText("开始播放");
				// Pending ticks must be removed, or the next tick would keep counting and change
				// the state.
				m_inviteHandler.removeCallbacks(recordTickRunnable);
				stopRecording();

			} else if (m_StartTmp == 3)
			{
				// State 3: play from the start, counting play ticks from zero.
				n_time_tmp1 = 0;
				m_StartTmp = 4;// 4号状态
				startPlaying();
				m_inviteHandler.postDelayed(playTickRunnable, 0);
				start_audio_btn.setText("停止播放");
			} else if (m_StartTmp == 4)
			{
				// State 4: stop playback and return to state 1.
				m_inviteHandler.removeCallbacks(recordTickRunnable);
				m_inviteHandler.removeCallbacks(playTickRunnable);
				repeat_audio_btn.setEnabled(true);
				m_StartTmp = 1;
				start_audio_btn.setText("开始录制");
				m_progressBar1.setProgress(0);
				stopPlaying();
			}
			break;
		case R.id.repeat_audio_btn:
			// Playback is allowed only after a recording has been started at least once.
			if (mFileName == null)
			{
			} else
			{
				n_time_tmp1 = 0;
				m_StartTmp = 4;// 4号状态
				startPlaying();
				m_inviteHandler.postDelayed(playTickRunnable, 0);
				start_audio_btn.setText("停止播放");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Cancels pending ticks, marks the dialog as no longer set up, saves the play device and stops
	 * playback and recording.
	 */
	@Override
	public void dismiss()
	{
		super.dismiss();
		try
		{
			m_inviteHandler.removeCallbacks(recordTickRunnable);
			m_inviteHandler.removeCallbacks(playTickRunnable);
		} catch (Exception e)
		{
		}
		// Cleared so other code can tell the dialog is closed.
		Audio_parameter_Dlg.isInitBool = false;
		configEntity.nplaydevice = m_nplaydevice;
		ConfigService.SaveConfig(m_MainActivity, configEntity);
		try
		{
			if (audio != null)
			{
				stopPlaying();
			}
		} catch (Exception e)
		{
		}
		try
		{
			// Called even when nothing is recording; any exception it throws is ignored.
			stopRecording();
		} catch (Exception e)
		{
		}
	}

	/**
	 * Set once in the constructor from WindowDisplay.getDialogDisplayPixel.
	 */
	private int pxY;
}
