/*
 * Builds the bass and equalizer screen on top of BaseEqFragment. onCreateView loads presets, binds
 * views and fills a TabLayout with one tab per preset, then initControls copies EqSettings into
 * the seek bars and labels and re-applies the stored sound mode. Overridden base callbacks
 * (preset, band, balance, visualizer) mirror changes into these views. The seek bar and tab
 * listeners push user input back into EqSettings and MusicService static fields. A shared tracking
 * flag shows the volume tip only during a drag, and hideHandler hides it hideDelayMs after the
 * last update.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import equalizer.eq.bassbooster.volume.pro.R;
import wdtc.com.app.equalizer.activity.MainActivity;
import wdtc.com.app.equalizer.fragment.BaseEqFragment;
import wdtc.com.app.equalizer.service.MusicService;
import wdtc.com.app.equalizer.view.LeftVisualizerView;
import wdtc.com.app.equalizer.view.RightVisualizerView;

import com.github.mrengineer13.snackbar.SnackBar;

public class BassEqualizerFragment extends BaseEqFragment {
    public TabLayout tabs;
    public LeftVisualizerView leftVisualizer;
    public TextView visualizerTip;
    public RightVisualizerView rightVisualizer;
    public TextView eq1Value;
    public TextView eq2Value;
    public TextView eq3Value;
    public TextView eq4Value;
    public TextView eq5Value;
    /**
     * Index i is band i: syncControls fills it by band index, and onBandChanged and onBandReset
     * reach it by indexInView.
     */
    public TextView[] eqValueViews;
    public SeekBar bassSeek;
    public SeekBar threeDSeek;
    public TextView bassValue;
    public TextView threeDValue;
    public TextView bassFlag;
    public TextView threeDFlag;
    public SeekBar balanceSeek;
    public ImageView questionIcon;
    public ImageView switchIcon;
    public TextView volumeValue;
    public TextView tipTitle;
    public RelativeLayout tipLayout;
    public RelativeLayout normalLayout;
    public View musicLayout;
    public View outdoorLayout;
    public View meetingLayout;
    public View sleepLayout;
    public View muteLayout;
    public View rootView;
    public ImageView editIcon;//编辑
    public ImageView userIcon;
    public ImageView musicIcon;
    public ImageView screenIcon;
    public ImageView meetingIcon;
    public ImageView sleepIcon;
    public ImageView noVoiceIcon;

    //当前处于用户自定义的滤镜
    public boolean userTabSelected = false;

    /**
     * modeIcons, modeLabels, normalIconRes and selectedIconRes are parallel arrays, and
     * applyMode's mode number is their index. The normal layout calls mode 0 and lights userIcon,
     * outdoor calls 2 and lights screenIcon, and so on up to mute at 5.
     */
    public ImageView[] modeIcons;
    public TextView userLabel;
    public TextView musicLabel;
    public TextView screenLabel;
    public TextView meetingLabel;
    public TextView sleepLabel;
    public TextView noVoiceLabel;
    public TextView[] modeLabels;
    public int[] normalIconRes;
    public int[] selectedIconRes;

    public EqPresetDialog presetDialog;

    //表示默认模式
    public final int defaultMode = 0;
    //隐藏提示的延迟时长
    public long hideDelayMs = 2000;
    /**
     * Static, so it is shared by every instance in the process: only the first startup restore
     * with mode -1 adds the extra 5 to the music volume.
     */
    public static boolean firstRun = true;

    /**
     * Boxed Short values in milliseconds, handed to SnackBar.Builder.withDuration in
     * showModeSnack.
     */
    public Short snackDuration = 2000;//短的时长
    public Short snackLongDuration = 5000;//长的时长

    //当前模式
    public int currentMode = -1;

    //调节音量标登标识是否在滑动
    public boolean tracking = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Presets must be loaded before bindViews, whose addTabs walks
        // presets. Volume titles must exist before any showVolumeTip. Listeners are attached last,
        // so the setProgress calls made by initControls do not fire onProgressChanged and write
        // values back.
        View v = inflater.inflate(R.layout.eq_bass_fragment_eq_0, container, false);
        loadPresets();
        bindViews(v);
        bindBandViews(v);
        loadVolumeTitles();

        initControls();
        setListeners();
        return v;
    }

    @Override
    public void loadPresets() {
        super.loadPresets();
    }

    private void bindViews(View v) {
        tabs = v.findViewById(R.id.tabs);
        // A zero-height indicator hides the underline, so the selected tab is shown only by the
        // text colors set in updateEnabledState.
        tabs.setSelectedTabIndicatorHeight(0);
        addTabs();

        //visualizer
        leftVisualizer = (LeftVisualizerView) v.findViewById(R.id.leftVisualizer);
        rightVisualizer = (RightVisualizerView) v.findViewById(R.id.rightVisualizer);
        visualizerTip = (TextView) v.findViewById(R.id.visualizer_tip);
        //equailize 部分
        eq1Value = v.findViewById(R.id.eq1_val);
        eq2Value = v.findViewById(R.id.eq2_val);
        eq3Value = v.findViewById(R.id.eq3_val);
        eq4Value = v.findViewById(R.id.eq4_val);
        eq5Value = v.findViewById(R.id.eq5_val);
        eqValueViews = new TextView[]{eq1Value, eq2Value, eq3Value, eq4Value, eq5Value};

        //bass三维控制
        bassSeek = v.findViewById(R.id.seekbar_bass);
        threeDSeek = v.findViewById(R.id.seekbar_3d);
        bassValue = v.findViewById(R.id.bass_val);
        threeDValue = v.findViewById(R.id.d3_val);
        bassFlag = v.findViewById(R.id.bass_flag);
        threeDFlag = v.findViewById(R.id.d3_flag);

        //balance
        balanceSeek = v.findViewById(R.id.seekbar_balance);

        //问题icon
        questionIcon = v.findViewById(R.id.iv_question);
        switchIcon = v.findViewById(R.id.iv_zhuan);
        volumeValue = v.findViewById(R.id.volume_value);
        tipTitle = v.findViewById(R.id.tip_title);
        tipLayout = v.findViewById(R.id.tip_layout);

        normalLayout = v.findViewById(R.id.nomal_layout);
        musicLayout = v.findViewById(R.id.music_layout);
        outdoorLayout = v.findViewById(R.id.ourdor_layout);
        meetingLayout = v.findViewById(R.id.metting_layout);
        sleepLayout = v.findViewById(R.id.sleep_layout);
        muteLayout = v.findViewById(R.id.mute_layout);

        rootView = v.findViewById(R.id.root_view);

        editIcon = v.findViewById(R.id.iv_edit);

        userIcon = v.findViewById(R.id.iv_user);
        musicIcon = v.findViewById(R.id.iv_music);
        screenIcon = v.findViewById(R.id.iv_sceen);
        meetingIcon = v.findViewById(R.id.iv_huiyi);
        sleepIcon = v.findViewById(R.id.iv_sleep);
        noVoiceIcon = v.findViewById(R.id.iv_novoic);
        modeIcons = new ImageView[]{userIcon, musicIcon, screenIcon, meetingIcon, sleepIcon, noVoiceIcon};

        userLabel = (TextView) v.findViewById(R.id.tv_user);
        musicLabel = (TextView) v.findViewById(R.id.tv_music);
        screenLabel = (TextView) v.findViewById(R.id.tv_screen);
        meetingLabel = v.findViewById(R.id.tv_huiyi);
        sleepLabel = v.findViewById(R.id.tv_sleep);
        noVoiceLabel = v.findViewById(R.id.tv_novoic);
        modeLabels = new TextView[]{userLabel, musicLabel, screenLabel, meetingLabel, sleepLabel, noVoiceLabel};
    }

    /**
     * One tab per preset in list order, so tab position equals preset index; onTabSelected and
     * onPresetSelected rely on this. addTab without a flag selects the first tab added to an empty
     * layout, which fires tabListener if it is attached.
     */
    public final void addTabs() {
        for (int i = 0; i < presets.size(); i++) {
            tabs.addTab(tabs.newTab().setText(presets.get(i).getName()));
        }
    }

    /**
     * 重新添加所有的标签，不选中
     */
    public final void unselectAllTabs() {
        // Passing false keeps every rebuilt tab unselected, so no onTabSelected fires and the band
        // seek bars are left alone until a selection is made explicitly.
        for (int i = 0; i < presets.size(); i++) {
            tabs.addTab(tabs.newTab().setText(presets.get(i).getName()), false);
        }
    }

    public final void clearTabs() {
        // The null check lets this run before bindViews, and an empty layout is left untouched.
        if (tabs != null && tabs.getTabCount() > 0) {
            tabs.removeAllTabs();
        }
    }

    /**
     * A new dialog is built on each call and given presetManager plus a listener. The listener
     * reloads presets from presetManager and rebuilds the tabs. which 0 moves to the user tab,
     * which 1 keeps the previous tab position, and any other value only refreshes the preset list.
     */
    public final void showPresetDialog() {
        try {
            presetDialog = new EqPresetDialog(getActivity());
            presetDialog.setup(getActivity(), presetManager, new PresetChangeListener() {
                @Override
                public void onPresetsChanged(int which) {
                    try {
                        if (presets != null) {
                            presets.clear();
                        } else {
                            presets = new ArrayList<>();
                        }
                        presets.clear();
                        // After this, presets matches presetManager's current list, so the rebuilt
                        // tabs line up with preset indices again.
                        presets.addAll(presetManager.getPresets());
                        if (which == 0) {//用户自定义滤镜的
                            clearTabs();//清除滤镜的列表
                            // Tabs come back unselected, then onUserEqSelected appends the user
                            // tab if it is absent and selects the last tab after the delay.
                            unselectAllTabs();
                            onUserEqSelected(true);
                        } else if (which == 1) {
                            if (tabs != null) {
                                // The selected position is read before clearing, because removing
                                // all tabs drops the selection. That position is then reselected
                                // in the rebuilt list (reselectPreset).
                                int newSelectedPos = tabs.getSelectedTabPosition();
                                clearTabs();//清除滤镜的列表
                                unselectAllTabs();
                                reselectPreset(tabs, newSelectedPos);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            presetDialog.loadPresets();
            presetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showEqTip() {
        // A long toast centered on screen, showing the equalizer help string.
        Toast toast = Toast.makeText(getActivity(), R.string.eq_tip, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The selection is posted 200 ms later on the tab layout's queue, so it runs after a tab list
     * rebuilt in the same pass is in place. An out-of-range position makes getTabAt return null;
     * the exception is caught and printed, and the selection stays unchanged.
     */
    public final void selectTabLater(final int position) {
        tabs.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    tabs.getTabAt(position).select();
                    // The tab's text becomes MusicService.equalizerLabel, and the preset-changed
                    // flag is raised, exactly as onTabSelected does for a tap.
                    MusicService.equalizerLabel = tabs.getTabAt(position).getText().toString();
                    EqSettings.setPresetChanged(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    private void setListeners() {
        // Edit, question and unknown ids return early, so updateBalance runs only after one of the
        // six mode layouts was clicked.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_edit:
                        showPresetDialog();
                        return;
                    case R.id.iv_question:
                        showEqTip();
                        return;
                    case R.id.metting_layout:
                        applyMode(3, true, false);
                        break;
                    case R.id.music_layout:
                        applyMode(1, true, false);
                        break;
                    case R.id.mute_layout:
                        applyMode(5, true, false);
                        break;
                    case R.id.nomal_layout:
                        applyMode(0, true, false);
                        break;
                    case R.id.ourdor_layout:
                        applyMode(2, true, false);
                        break;
                    case R.id.sleep_layout:
                        applyMode(4, true, false);
                        break;
                    default:
                        return;
                }
                // After a mode is applied or cancelled, the balance bar is reloaded from the music
                // volume EqSettings now holds.
                updateBalance();
            }
        };
        threeDSeek.setOnSeekBarChangeListener(threeDListener);
        bassSeek.setOnSeekBarChangeListener(bassListener);
        tabs.setOnTabSelectedListener(tabListener);
        balanceSeek.setOnSeekBarChangeListener(balanceListener);
        questionIcon.setOnClickListener(onClickListener);
        normalLayout.setOnClickListener(onClickListener);
        musicLayout.setOnClickListener(onClickListener);
        meetingLayout.setOnClickListener(onClickListener);
        outdoorLayout.setOnClickListener(onClickListener);
        sleepLayout.setOnClickListener(onClickListener);
        muteLayout.setOnClickListener(onClickListener);

        editIcon.setOnClickListener(onClickListener);
    }

    /**
     * The selected index gets its "on" icon and an accent label, and every other index gets the
     * normal icon and a white label. A negative mode such as -1, or any index of 6 or more, leaves
     * all six normal. Exceptions, e.g. from getResources on a detached fragment, are caught and
     * printed.
     */
    public final void updateModeIcons(int selectedMode) {
        try {
            for (int i = 0; i < modeIcons.length; i++) {
                if (selectedMode >= 0 && selectedMode == i) {
                    modeIcons[i].setImageResource(selectedIconRes[i]);
                    modeLabels[i].setTextColor(getResources().getColor(R.color.colorAccent));
                } else if (selectedMode >= 0 && selectedMode != i) {
                    modeIcons[i].setImageResource(normalIconRes[i]);
                    modeLabels[i].setTextColor(getResources().getColor(R.color.a_white));
                } else if (selectedMode < 0) {
                    modeIcons[i].setImageResource(normalIconRes[i]);
                    modeLabels[i].setTextColor(getResources().getColor(R.color.a_white));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshState() {
        // The base refresh runs first, then the enabled state of the bars and tabs is re-applied.
        super.refreshState();
        updateEnabledState();
    }

    public final void syncControls() {
        // Bass and 3D levels come back as floats and are truncated to int progress, so 412.9
        // becomes 412.
        float bass = EqSettings.getBassLevel();
        float threeD = EqSettings.getThreeDLevel();
        bassSeek.setProgress((int) bass);
        threeDSeek.setProgress((int) threeD);
        for (int i = 0; i < eqValueViews.length; i++) {
            int progress = EqSettings.getBandLevel(i);
            // A positive band level gets a plus sign: 3 shows "+3", 0 shows "0", -2 shows "-2".
            eqValueViews[i].setText(progress > 0 ? ("+" + String.valueOf(progress)) : String.valueOf(progress));
        }
        // The max is set before updateBalance, because setProgress clamps to the current max and a
        // smaller old max would cut the stored volume.
        balanceSeek.setMax(MusicService.maxMusicVolume);
        //update balance
        updateBalance();
    }

    public void setVisualizerVisible(boolean select) {
        if (leftVisualizer != null) {
            // INVISIBLE rather than GONE keeps the views' space, so the layout does not shift when
            // the visualizer is toggled.
            leftVisualizer.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
        }
        if (rightVisualizer != null) {
            rightVisualizer.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onVisualizerData(byte[] data) {
        super.onVisualizerData(data);
        if (leftVisualizer != null) {
            leftVisualizer.setLevel(data[0]);
        }
        if (rightVisualizer != null) {
            rightVisualizer.setLevel(data[1]);
        }
    }

    public void cancelPendingHide() {
        if (hideHandler != null) {
            // A null token removes every pending callback and message on hideHandler, which here
            // means any scheduled hide.
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    public void scheduleHide() {
        if (hideHandler != null) {
            // The earlier hide is cancelled first, so each new tip restarts the full 2000 ms
            // countdown. During a drag the tip stays up until 2 s after the last update.
            cancelPendingHide();
            Message msg = new Message();
            msg.what = 0;
            hideHandler.sendMessageDelayed(msg, hideDelayMs);
        }
    }

    /**
     * With the user filter selected, only userEqIcon shows. Otherwise an index from 0 to 9 shows
     * the switch icon and any other index shows the edit icon: index 3 gives switch, while 12 or
     * -1 gives edit.
     */
    public final void updateModeVisibility(boolean userSelected,int equalizerIndex) {
        if (userSelected) {//用户选择了自定义的滤镜
            userEqIcon.setVisibility(View.VISIBLE);
            switchIcon.setVisibility(View.INVISIBLE);
            editIcon.setVisibility(View.INVISIBLE);
        } else {
            if(equalizerIndex>=0&&equalizerIndex<10) {
                switchIcon.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.INVISIBLE);
            }else {
                switchIcon.setVisibility(View.INVISIBLE);
                editIcon.setVisibility(View.VISIBLE);
            }
            userEqIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPresetsChanged(int newIndex) {
        super.onPresetsChanged(newIndex);
        clearTabs();
        addTabs();
        selectTabLater(tabs.getTabCount() - 1);
    }

    @Override
    public void onUserEqSelected(boolean byUser) {
        super.onUserEqSelected(byUser);
        userTabSelected = true;
        updateModeVisibility(true,-1);
        //判断最后一个是否是用户自定义edit
        if (tabs.getTabAt(tabs.getTabCount() - 1) != null) {
            if (!tabs.getTabAt(tabs.getTabCount() - 1).getText().toString().trim().equals(getResources().getString(R.string.user))) {
                tabs.addTab(tabs.newTab().setText(R.string.user));
            }
            selectTabLater(tabs.getTabCount() - 1);
        }
    }

    @Override
    public void onPresetSelected(int index, boolean byUser) {
        super.onPresetSelected(index, byUser);
        userTabSelected = false;
        updateModeVisibility(false,index);
        selectTabLater(index);
    }

    @Override
    public void onBandChanged(int indexInView, int level, boolean byUser) {
        super.onBandChanged(indexInView, level, byUser);
        // Same formatting as syncControls: "+3", "0", "-2". The accent color marks bands changed
        // by the user's own drag, and onBandReset restores gray.
        eqValueViews[indexInView].setText(level > 0 ? ("+" + String.valueOf(level)) : String.valueOf(level));
        if (byUser) {
            eqValueViews[indexInView].setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public void onBandReset(int indexInView) {
        super.onBandReset(indexInView);
        eqValueViews[indexInView].setTextColor(getResources().getColor(R.color.txt_default_gray));
    }

    @Override
    public void updateEnabledState() {
        for (int i = 0; i < bandSeekBars.length; i++) {
            bandSeekBars[i].setEnabled(EqSettings.isEnabled());
        }
        bassSeek.setEnabled(EqSettings.isEnabled());
        threeDSeek.setEnabled(EqSettings.isEnabled());

        LinearLayout tabStrip = ((LinearLayout) tabs.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(EqSettings.isEnabled());
            }
        }

        try {
            // The second color is for the selected tab: accent when enabled, the off color when
            // disabled.
            tabs.setTabTextColors(getResources().getColor(R.color.tab_nomal_text_color),
                    getResources().getColor(EqSettings.isEnabled() ? R.color.colorAccent : R.color.tab_off_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateBalance() {
        super.updateBalance();
        if (balanceSeek != null) {
            balanceSeek.setProgress(EqSettings.getMusicVolume());
        }
    }

    @Override
    public void onBalanceSet(int value) {
        super.onBalanceSet(value);
        balanceSeek.setProgress(value);
        showVolumeTip(0, value);
    }

    @Override
    public void onBalanceReset(int value) {
        super.onBalanceReset(value);
        balanceSeek.setProgress(value);
        showVolumeTip(0, value);
    }

    public String musicVolumeTitle;
    public String megabassVolumeTitle;
    public String threeDVolumeTitle;

    /**
     * Read once, so showVolumeTip, which runs on each progress change during a drag, only sets
     * text.
     */
    public void loadVolumeTitles() {

        musicVolumeTitle = getResources().getString(R.string.music_volume);
        megabassVolumeTitle = getResources().getString(R.string.megabass_volume);
        threeDVolumeTitle = getResources().getString(R.string.three_d_volume);
    }

    /**
     * type 0 is music volume, 1 megabass and 2 3D. Any other type keeps the previous title but
     * still updates the value, shows the layout and restarts the hide timer.
     */
    public final void showVolumeTip(int type, int value) {
        if (type == 0) {
            tipTitle.setText(musicVolumeTitle);
        } else if (type == 1) {
            tipTitle.setText(megabassVolumeTitle);
        } else if (type == 2) {
            tipTitle.setText(threeDVolumeTitle);
        }
        volumeValue.setText(String.valueOf(value));
        if (tipLayout.getVisibility() != View.VISIBLE) {
            tipLayout.setVisibility(View.VISIBLE);
        }

        scheduleHide();
    }

    public final void hideTipLayout() {
        if (tipLayout.getVisibility() != View.GONE) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Array order must stay aligned with modeIcons, since updateModeIcons indexes all of them with
     * the same mode number.
     */
    public final void initControls() {
        normalIconRes = new int[]{
                R.drawable.eq_bass_equalizer_user_icon,
                R.drawable.eq_bass_equalizer_music_icon,
                R.drawable.eq_bass_equalizer_sceen_icon,
                R.drawable.eq_bass_equalizer_huiyi_icon,
                R.drawable.eq_bass_equalizer_sleep_icon,
                R.drawable.eq_bass_equalizer_novoice_icon
        };
        selectedIconRes = new int[]{
                R.drawable.eq_bass_equalizer_user_icon_on,
                R.drawable.eq_bass_equalizer_music_icon_on,
                R.drawable.eq_bass_equalizer_sceen_icon_on,
                R.drawable.eq_bass_equalizer_huiyi_icon_on,
                R.drawable.eq_bass_equalizer_sleep_icon_on,
                R.drawable.eq_bass_equalizer_novoice_icon_on
        };
        syncControls();
        updateEnabledState();
        // fromUser false means the stored mode is never toggled off and no snack appears.
        // restoreVolume true means a stored -1 restores the volume instead of cancelling. Example:
        // stored mode -1 and stored volume 7 on the first run give 12, written to EqSettings and
        // the balance bar.
        applyMode(EqSettings.getMode(), false, true);
        // visualizer
        setVisualizerVisible((Boolean) PrefsHelper.get(getContext(), "visualizer", true));


    }

    //一个消失的handler
    public Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 is the only message scheduleHide sends.
            if (msg.what == 0) {
                hideTipLayout();
            }
        }
    };

    /**
     * Every progress change, programmatic ones included, writes EqSettings' music volume and the
     * MusicService field of the current mode. With mode -1 no per-mode field changes.
     */
    public SeekBar.OnSeekBarChangeListener balanceListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            onControlAdjusted();
            EqSettings.setMusicVolume(progress);
            switch (currentMode) {
                case 0:
                    MusicService.normalModeMusicVolume = progress;
                    break;
                case 1:
                    MusicService.musicModeMusicVolume = progress;
                    break;
                case 2:
                    MusicService.outdoorModeMusicVolume = progress;
                    break;
                case 3:
                    MusicService.meetingModeMusicVolume = progress;
                    break;
                case 4:
                    MusicService.sleepModeMusicVolume = progress;
                    break;
                case 5:
                    MusicService.muteModeMusicVolume = progress;
                    break;
            }

            // tracking is shared by the balance, bass and 3D bars, so the tip appears only while
            // one of them is being dragged.
            if (tracking) {
                showVolumeTip(0, progress);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            switch (currentMode) {
                case 0:
                    // Only the final position of a drag is saved, synchronously via commit, under
                    // the current mode's key. Mode -1 saves nothing.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("USER_NORMAL_MODE_MUSIC_VOLUME_KEY", seekBar.getProgress()).commit();
                    break;
                case 1:
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("USER_MUSIC_MODE_MUSIC_VOLUME_KEY", seekBar.getProgress()).commit();
                    break;
                case 2:
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("USER_OUTDOOR_MODE_MUSIC_VOLUME_KEY", seekBar.getProgress()).commit();
                    break;
                case 3:
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("USER_MEETING_MODE_MUSIC_VOLUME_KEY", seekBar.getProgress()).commit();
                    break;
                case 4:
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("USER_SLEEP_MODE_MUSIC_VOLUME_KEY", seekBar.getProgress()).commit();
                    break;
                case 5:
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("USER_MUTE_MODE_MUSIC_VOLUME_KEY", seekBar.getProgress()).commit();
                    break;
            }
            // The hide is rescheduled after the drag ends, so the tip vanishes 2000 ms after
            // release.
            scheduleHide();
        }
    };

    public TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            try {
                // The label and changed flag are set for every tab, including the user tab, before
                // the position check.
                MusicService.equalizerLabel = tab.getText().toString();
                EqSettings.setPresetChanged(true);
                int position = tab.getPosition();
                // Only real preset positions load band levels; the user tab sits at position
                // presets.size() and skips this.
                if (position >= 0 && position < presets.size()) {
                    userTabSelected = false;
                    updateModeVisibility(false, position);
                    //滤镜的值偏移15后作为进度
                    for (int i = 0; i < bandSeekBars.length; i++) {
                        // Levels are offset by 15 to become progress: -15 becomes 0, 0 becomes 15,
                        // +4 becomes 19.
                        int progress = presets.get(position).getBandLevels()[i] + 15;
                        bandSeekBars[i].setProgress(progress);
                    }
                }
                //不是用户自定义滤镜时移除最后的用户标签
                if (!userTabSelected && tabs.getTabAt(tabs.getTabCount() - 1).getText().toString().trim()
                        .equals(getResources().getString(R.string.user))) {
                    tabs.removeTabAt(tabs.getTabCount() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener threeDListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            onControlAdjusted();
            EqSettings.setThreeDLevel(progress);
            // Integer math turns progress into a 0–15 style figure for the tip: 500 gives
            // 7500/1000 = 7, 1000 gives 15, and anything under 67 gives 0.
            int value = progress * 15 / 1000;
            if (tracking) {
                showVolumeTip(2, value);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
        }
    };

    public SeekBar.OnSeekBarChangeListener bassListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            onControlAdjusted();
            EqSettings.setBassLevel(progress);
            // Same scaling as the 3D bar: progress 800 gives 12000/1000 = 12 on the megabass tip.
            int value = progress * 15 / 1000;
            if (tracking) {
                showVolumeTip(1, value);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
        }
    };

    public final void applyMode(int mode, boolean fromUser, boolean restoreVolume) {
        // Only a user click (fromUser true) on the mode already active turns it into -1,
        // which cancels every mode. The startup call passes false, so the stored mode is
        // re-applied rather than toggled off.
        if (fromUser && this.currentMode == mode) {//再次点击当前模式则取消所有模式
            mode = -1;
        }

        // snackText stays empty for mode -1 with restoreVolume, which is also when fromUser is
        // false, so no snack is shown then.
        String snackText = "";
        switch (mode) {
            case 0:
                snackText = getString(R.string.normal);
                EqSettings.applyNormalMode();
                break;
            case 1:
                snackText = getString(R.string.music_mode);
                EqSettings.applyMusicMode();
                break;
            case 2:
                snackText = getString(R.string.ourdors_mode);
                EqSettings.applyOutdoorMode();
                break;
            case 3:
                snackText = getString(R.string.metting_mode);
                EqSettings.applyMeetingMode();
                break;
            case 4:
                snackText = getString(R.string.sleep_mode);
                EqSettings.applySleepMode();
                break;
            case 5:
                snackText = getString(R.string.mute_mode);
                EqSettings.applyMuteMode();
                break;
            case -1://结束音量或者均衡器的调节使用
                if (!restoreVolume) {//不恢复视图
                    snackText = getString(R.string.cancel_all_mode);
                    EqSettings.setAllModesCancelled(true);
                } else {
                    int oldBalance = EqSettings.getMusicVolume();
                    if (firstRun) {//首次进入时在保存的音量上加5
                        firstRun = false;
                        oldBalance += 5;
                    }
                    EqSettings.setMusicVolume(oldBalance);
                    balanceSeek.setProgress(oldBalance);
                }

                break;
        }
        // A mode outside -1..5 changes no settings here but is still stored, and updateModeIcons
        // then shows all icons as normal.
        currentMode = mode;

        updateModeIcons(currentMode);
        showModeSnack(fromUser, snackText);
    }

    /**
     * Shown only for user clicks. An active mode gets a settings action that opens
     * EqualizerLauncher with currentMode and MainActivity.REQUEST_VOLUME_MODE; after a cancel (-1)
     * the snack has no action.
     */
    public final void showModeSnack(boolean showIt, String snackText) {
        if (showIt) {
            SnackBar.Builder sb = new SnackBar.Builder(getActivity().getApplicationContext(), rootView)
                    .withMessage(getString(R.string.around_sound_tip) + " " + snackText)
                    .withBackgroundColorId(R.color.colorAccent)
                    .withDuration(snackDuration);
            // currentMode was already updated by applyMode, so this check sees the mode that was
            // just applied.
            if (currentMode >= 0) {
                sb.withActionMessage(getResources().getString(R.string.action_settings)).withActionIconId(snackActionIcon).withOnClickListener(new SnackBar.OnMessageClickListener() {
                    @Override
                    public void onMessageClick(Parcelable parcelable) {
                        EqualizerLauncher.launch(getActivity(), currentMode, MainActivity.REQUEST_VOLUME_MODE);
                    }
                });
            } else {
                sb.withOnClickListener(null);
            }
            sb.show();
        }
    }

}
