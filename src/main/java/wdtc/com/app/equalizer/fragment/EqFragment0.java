package wdtc.com.app.equalizer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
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

import java.util.ArrayList;

import equalizer.eq.bassbooster.volume.pro.R;

import unnamed.PrefsHelper;
import unnamed.PresetListener;
import unnamed.PresetDialog;
import unnamed.EqController;
import unnamed.SettingsLauncher;

import wdtc.com.app.equalizer.service.MusicService;
import wdtc.com.app.equalizer.view.LeftVisualizerView;
import wdtc.com.app.equalizer.view.RightVisualizerView;

import wetc.mylibrary.snackbar.SnackBar;

public class EqFragment0 extends BaseEqFragment {
    /**
     * Static, so it is shared by every instance and resets only when the process restarts.
     */
    public static boolean firstRun = true;
    public boolean userMode = false;
    /**
     * Delay in milliseconds before the volume tip hides after its last update.
     */
    public long tipDelay = 2000L;
    public Short defaultDelay = 2000;
    public int mode = -1;
    public boolean tracking = false;

    public View rootView;
    public TabLayout tabLayout;

    public ImageView questionIcon, zhuanIcon;

    public TextView userText, musicText, screenText, meetingText,
            sleepText, noVoiceText;
    public ImageView noVoiceIcon, sleepIcon, meetingIcon, screenIcon, musicIcon, userIcon;
    public ImageView[] modeIcons;
    public TextView[] modeTexts;

    public RelativeLayout normalLayout;

    public LeftVisualizerView leftVisualizer;
    public RightVisualizerView rightVisualizer;

    //eq  数字
    public TextView eq1Value, eq2Value, eq3Value, eq4Value, eq5Value;
    public TextView[] eqValues;

    public int[] modeIconRes;
    public int[] modeIconOnRes;


    public RelativeLayout tipLayout;

    public TextView volumeValue;
    public TextView tipTitle;
    public SeekBar bassBar;
    public SeekBar bass3dBar;
    public SeekBar balanceBar;

    public View musicLayout, outdoorLayout, meetingLayout, sleepLayout, muteLayout;
    public ImageView editIcon;
    public PresetDialog presetDialog;

    public String musicVolumeTitle, megabassTitle, threeDTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eq_bass_fragment_eq_0, container, false);
        // Order matters: presets must be loaded before initViews builds tabs from them, and views
        // must exist before initModes reads and sets values.
        loadPresets();
        initViews(view);
        initBandViews(view);
        loadTitles();
        initModes();
        // Listeners are attached last, so the setProgress calls made during initModes do not reach
        // EqController through the seek bar listeners.
        bindListeners();
        return view;
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabs);
        addTabs();

        leftVisualizer = view.findViewById(R.id.leftVisualizer);
        rightVisualizer = view.findViewById(R.id.rightVisualizer);

        TextView visualizerTip = view.findViewById(R.id.visualizer_tip);

        //eq  数字
        eq1Value = view.findViewById(R.id.eq1_val);

        eq2Value = view.findViewById(R.id.eq2_val);
        eq3Value = view.findViewById(R.id.eq3_val);
        eq4Value = view.findViewById(R.id.eq4_val);
        eq5Value = view.findViewById(R.id.eq5_val);
        eqValues = new TextView[]{eq1Value, eq2Value, eq3Value, eq4Value, eq5Value};

        bassBar = view.findViewById(R.id.seekbar_bass);
        bass3dBar = view.findViewById(R.id.seekbar_3d);
        TextView bassValue = view.findViewById(R.id.bass_val);
        TextView bass3dValue = view.findViewById(R.id.d3_val);
        TextView bassFlag = view.findViewById(R.id.bass_flag);
        TextView bass3dFlag = view.findViewById(R.id.d3_flag);
        balanceBar = view.findViewById(R.id.seekbar_balance);

        questionIcon = view.findViewById(R.id.iv_question);
        zhuanIcon = view.findViewById(R.id.iv_zhuan);

        volumeValue = view.findViewById(R.id.volume_value);
        tipTitle = view.findViewById(R.id.tip_title);
        tipLayout = view.findViewById(R.id.tip_layout);

        normalLayout = view.findViewById(R.id.nomal_layout);
        musicLayout = view.findViewById(R.id.music_layout);
        outdoorLayout = view.findViewById(R.id.ourdor_layout);
        meetingLayout = view.findViewById(R.id.metting_layout);
        sleepLayout = view.findViewById(R.id.sleep_layout);
        muteLayout = view.findViewById(R.id.mute_layout);
        rootView = view.findViewById(R.id.root_view);
        editIcon = view.findViewById(R.id.iv_edit);


        userIcon=view.findViewById(R.id.iv_user);
        musicIcon=view.findViewById(R.id.iv_music);
        screenIcon=view.findViewById(R.id.iv_sceen);
        meetingIcon=view.findViewById(R.id.iv_huiyi);
        sleepIcon=view.findViewById(R.id.iv_sleep);
        noVoiceIcon=view.findViewById(R.id.iv_novoic);
        // Array order must match the mode numbers used by selectMode and the icon resource arrays:
        // 0 user/normal, 1 music, 2 outdoor, 3 meeting, 4 sleep, 5 mute.
        modeIcons=new ImageView[]{userIcon,musicIcon,screenIcon,meetingIcon,sleepIcon,noVoiceIcon};

        userText=view.findViewById(R.id.tv_user);
        musicText =view.findViewById(R.id.tv_music);
        screenText=view.findViewById(R.id.tv_screen);
        meetingText=view.findViewById(R.id.tv_huiyi);
        sleepText=view.findViewById(R.id.tv_sleep);
        noVoiceText=view.findViewById(R.id.tv_novoic);
        modeTexts=new TextView[]{userText,musicText,screenText,meetingText,sleepText,noVoiceText};
    }

    @Override
    public void onPresetsAdded(int userPresetIndex) {
        super.onPresetsAdded(userPresetIndex);
        clearTabs();
        addTabs();
        // The newly added preset's tab is the last one, so it is selected.
        selectTab(tabLayout.getTabCount() - 1);
    }

    @Override
    public void onBandChanged(int band, int level, boolean byUser) {
        super.onBandChanged(band, level, byUser);
        // Positive levels get an explicit "+"; zero shows "0", and negatives already carry "-".
        eqValues[band].setText(level > 0 ? ("+" + String.valueOf(level)) : String.valueOf(level));
        // Only user-made changes are highlighted; resetBandColor returns the text to grey.
        if (byUser)
            eqValues[band].setTextColor(u().getColor(R.color.colorAccent));
    }

    @Override
    public void onPresetSelected(int presetIndex, boolean byUser) {
        super.onPresetSelected(presetIndex, byUser);
        userMode = false;
        updateIcons(false, presetIndex);
        selectTab(presetIndex);
    }

    private void bindListeners() {
        bass3dBar.setOnSeekBarChangeListener(megabassListener);
        bassBar.setOnSeekBarChangeListener(bassListener);

        tabLayout.setOnTabSelectedListener(tabListener);

        balanceBar.setOnSeekBarChangeListener(balanceListener);


        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mute_layout:
                        selectMode(5,true,false);
                        break;
                    case R.id.music_layout:
                        selectMode(1,true,false);
                        break;
                    case R.id.nomal_layout:
                        selectMode(0,true,false);
                        break;
                    case R.id.metting_layout:
                        selectMode(3,true,false);
                        break;
                    case R.id.ourdor_layout:
                        selectMode(2,true,false);
                        break;
                    case R.id.sleep_layout:
                        selectMode(4,true,false);
                        break;
                    case R.id.iv_edit:
                        showPresetDialog();
                        // return rather than break, so opening the dialog or the help toast does
                        // not refresh the volume.
                        return;
                    case R.id.iv_question:
                        showEqToast();
                        return;
                    default:
                        return;
                }
                // Runs only after a mode tap, so the balance bar matches EqController's volume
                // after the mode is applied.
                refreshVolume();
            }
        };
        questionIcon.setOnClickListener(listener);
        normalLayout.setOnClickListener(listener);
        musicLayout.setOnClickListener(listener);
        meetingLayout.setOnClickListener(listener);
        outdoorLayout.setOnClickListener(listener);
        sleepLayout.setOnClickListener(listener);
        muteLayout.setOnClickListener(listener);
        editIcon.setOnClickListener(listener);
    }

    public final void showEqToast() {
        Toast toast=   Toast.makeText(e(),R.string.eq_tip,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    public void loadTitles() {
        musicVolumeTitle = u().getString(R.string.music_volume);
        megabassTitle = u().getString(R.string.megabass_volume);
        threeDTitle = u().getString(R.string.three_d_volume);
    }





    public final void loadValues() {
        float level = EqController.getBassStrength();
        float d3 = EqController.get3dStrength();

        bassBar.setProgress((int) level);
        bass3dBar.setProgress((int) d3);

        for (int i = 0; i < eqValues.length; i++) {
            int value = EqController.getBandLevel(i);
            eqValues[i].setText(value > 0 ? ("+" + String.valueOf(value)) : String.valueOf(value));
        }
        // The max is raised before refreshVolume sets the progress, so a volume above the bar's
        // previous max is not clamped.
        balanceBar.setMax(MusicService.maxVolume);
        refreshVolume();
    }

    @Override
    public void refreshVolume() {
        super.refreshVolume();
        if (balanceBar != null)
            balanceBar.setProgress(EqController.getVolume());
    }

    public final void hideTipView() {
        if (tipLayout.getVisibility() != View.GONE)
            tipLayout.setVisibility(View.GONE);
    }

    public final void initModes() {
        modeIconRes = new int[]{R.drawable.eq_bass_equalizer_user_icon,
                R.drawable.eq_bass_equalizer_music_icon,
                R.drawable.eq_bass_equalizer_sceen_icon,
                R.drawable.eq_bass_equalizer_huiyi_icon,
                R.drawable.eq_bass_equalizer_sleep_icon,
                R.drawable.eq_bass_equalizer_novoice_icon};
        modeIconOnRes = new int[]{R.drawable.eq_bass_equalizer_user_icon_on,
                R.drawable.eq_bass_equalizer_music_icon_on,
                R.drawable.eq_bass_equalizer_sceen_icon_on,
                R.drawable.eq_bass_equalizer_huiyi_icon_on,
                R.drawable.eq_bass_equalizer_sleep_icon_on,
                R.drawable.eq_bass_equalizer_novoice_icon_on
        };

        loadValues();
        updateEnabledState();
        // 获取当前 MODE
        mode = EqController.getMode();
        selectMode(mode,false,true);
        // The visualizer stays visible unless the "visualizer" preference was saved as false.
        showVisualizer(((Boolean) PrefsHelper.get(k(), "visualizer", Boolean.valueOf(true))).booleanValue());
    }

    public void cancelTipHide() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Any pending hide is cancelled first, so only the latest change's tipDelay (2000 ms) timer
     * hides the tip.
     */
    public void scheduleTipHide() {
        if (handler != null) {
            cancelTipHide();
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessageDelayed(msg, tipDelay);
        }
    }

    public final void selectMode(int newMode,boolean isSetting,boolean fromInit) {
        String message="";
        // 再次点击当前模式时取消该模式
        if(isSetting&&mode==newMode){
            newMode=-1;
        }

        switch (newMode){
            case -1:
                if(!fromInit){
                    message=b(R.string.cancel_all_mode);
                    EqController.setModesCancelled(true);
                }else {
                    int progress=EqController.getVolume();
                    // firstRun is static, so the +5 volume bump happens at most once per process,
                    // and only when the fragment starts with no mode active.
                    if(firstRun){
                        firstRun=false;
                        progress+=5;
                    }
                    EqController.setVolume(progress);
                    balanceBar.setProgress(progress);
                }
                break;
            case 0:
                message=b(R.string.normal);
                EqController.applyNormalMode();
                break;
            case 1:
                message=b(R.string.music_mode);
                EqController.applyMusicMode();
                break;
            case 2:
                message=b(R.string.ourdors_mode);
                EqController.applyOutdoorMode();
                break;
            case 3:
                message=b(R.string.metting_mode);
                EqController.applyMeetingMode();
                break;
            case 4:
                message=b(R.string.sleep_mode);
                EqController.applySleepMode();
                break;
            case 5:
                message=b(R.string.mute_mode);
                EqController.applyMuteMode();
                break;

        }
        // mode is updated before showSnack, so the snackbar action below sees the new mode, and
        // cancelling (-1) gets no settings action.
        mode=newMode;
        updateModeIcons(mode);
        // Only user taps pass isSetting as true; the call from initModes shows no snackbar.
        showSnack(isSetting,message);
    }

    public final void showSnack(boolean isUser,String tip) {
        if (isUser) {
            SnackBar.Builder snackBar = new SnackBar.Builder(e().getApplicationContext(),rootView);
            snackBar.setMessage(b(R.string.around_sound_tip) + " " + tip);
            snackBar.setColorId(R.color.colorAccent);
            snackBar.setDuration(defaultDelay);
            SnackBar.OnActionClickListener onAction = null;
            // The action is offered only while a mode is active; the click handler reads mode when
            // tapped, not when the snackbar was built.
            if(mode>=0){
                snackBar.setActionText((u().getString(R.string.action_settings)));
                snackBar.setDuration(actionDuration);
                onAction = new SnackBar.OnActionClickListener() {
                    @Override
                    public void onActionClick(Parcelable token) {
                        SettingsLauncher.open(e(), mode, 1002);
                    }
                };
            }
            snackBar.setOnActionClickListener(onAction);
            snackBar.show();
        }
    }

    @Override
    public void onVisualizerData(byte[] data) {
        super.onVisualizerData(data);
        // data needs at least two bytes: index 0 feeds the left view and index 1 the right.
        if (leftVisualizer != null)
            leftVisualizer.update(data[0]);
        if (rightVisualizer != null)
            rightVisualizer.update(data[1]);
    }


    @Override
    public void onVolumeChanged(int volume) {
        super.onVolumeChanged(volume);
        balanceBar.setProgress(volume);
        // An external volume change also shows the tip as music volume and restarts its hide
        // timer.
        updateTipValue(0, volume);
    }

    @Override
    public void onVolumeSynced(int volume) {
        super.onVolumeSynced(volume);
        balanceBar.setProgress(volume);
        updateTipValue(0, volume);
    }

    /**
     * Type 0 is music volume, 1 is megabass, 2 is 3D; any other type keeps the previous title but
     * still updates the value and restarts the hide timer.
     */
    public final void updateTipValue(int type,int volume) {
        if(type==0){
            tipTitle.setText(musicVolumeTitle);
        }else if(type==1){
            tipTitle.setText(megabassTitle);
        }else if(type==2){
            tipTitle.setText(threeDTitle);
        }
        volumeValue.setText(String.valueOf(volume));
        // Visibility is only changed when the tip is not already shown.
        if (tipLayout.getVisibility() != View.VISIBLE) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        scheduleTipHide();
    }


    @Override
    public void loadPresets() {
        super.loadPresets();

    }

    @Override
    public void refreshState() {
        super.refreshState();
        updateEnabledState();
    }

    @Override
    public void resetBandColor(int band) {
        super.resetBandColor(band);
        eqValues[band].setTextColor(u().getColor(R.color.txt_default_gray));
    }

    @Override
    public void showUserPreset(boolean show) {
        super.showUserPreset(show);
        userMode = true;
        updateIcons(true, -1);
        // The last tab counts as the user tab only when its trimmed d() value equals the
        // R.string.user string; otherwise a new tab with that string is added before the last tab
        // is selected.
        if (tabLayout.c(tabLayout.getTabCount() - 1) != null) {
            // 没有“用户”标签时补上一个
            if (!tabLayout.c(tabLayout.getTabCount() - 1).d().toString().trim().equals(u().getString(R.string.user))) {
                TabLayout.g userTab = tabLayout.e();
                userTab.c(R.string.user);
                tabLayout.a(userTab);
            }
            selectTab(tabLayout.getTabCount() - 1);
        }
    }

    @Override
    public void updateEnabledState() {
        for (int i = 0; i < bandBars.length; i++)
            bandBars[i].setEnabled(EqController.isEnabled());

        bassBar.setEnabled(EqController.isEnabled());
        bass3dBar.setEnabled(EqController.isEnabled());

        // Relies on the TabLayout's first child being a LinearLayout that holds one view per tab;
        // any other layout would throw a ClassCastException here.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(EqController.isEnabled());
            }
        }

        // A failure to resolve the tab colours is caught and printed, so the enable and disable
        // changes above still stand.
        try {
            tabLayout.setTabTextColors(u().getColor(R.color.tab_nomal_text_color), EqController.isEnabled() ? u().getColor(R.color.colorAccent) : u().getColor(R.color.tab_off_color));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void addTabs() {
        for (int i = 0; i < presets.size(); i++) {
            TabLayout.g newTab = tabLayout.e();
            newTab.b(presets.get(i).getName());
            tabLayout.a(newTab);
        }
    }

    /**
     * Differs from addTabs only in the false passed to tabLayout.a.
     */
    public final void addTabsSilently() {
        for (int i = 0; i < presets.size(); i++) {
            TabLayout.g newTab = tabLayout.e();
            newTab.b(presets.get(i).getName());
            tabLayout.a(newTab, false);
        }
    }

    public final void showPresetDialog() {
        try {
            presetDialog = new PresetDialog(this.e());
            presetDialog.setup(e(), presetStore, new PresetListener() {
                @Override
                public void onResult(int result) {
                    try {
                        if (presets != null) {
                            presets.clear();
                        } else {
                            presets = new ArrayList<>();
                        }
                        presets.clear();
                        presets.addAll(presetStore.getPresets());
                        // Result 0 rebuilds the tabs and switches to the user preset; result 1
                        // rebuilds them and reselects the same position; other results only
                        // refresh the preset list.
                        if (result == 0) {
                            clearTabs();
                            addTabsSilently();
                            showUserPreset(true);
                        } else if (result == 1 && tabLayout != null) {
                            // The selected position is read before clearTabs, since after clearing
                            // there is no selection to read.
                            int selectedTabIndex = tabLayout.getSelectedTabPosition();
                            clearTabs();
                            addTabsSilently();
                            tabLayout.c(selectedTabIndex).g();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            presetDialog.prepare();
            presetDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void clearTabs() {
        // Clearing is skipped when the layout is absent or already has no tabs.
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            tabLayout.g();
        }
    }

    public SeekBar.OnSeekBarChangeListener balanceListener=new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This runs for programmatic setProgress calls too, since fromUser is ignored; every
            // progress update is written to EqController and the current mode's volume field.
            onSettingChanged();
            EqController.setVolume(progress);
            // With no active mode (-1) the volume is not stored for any mode.
            switch (mode) {
                case 0:
                    MusicService.normalModeVolume = progress;
                    break;
                case 1:
                    MusicService.musicModeVolume = progress;
                    break;
                case 2:
                    MusicService.outdoorModeVolume = progress;
                    break;
                case 3:
                    MusicService.meetingModeVolume = progress;
                    break;
                case 4:
                    MusicService.sleepModeVolume = progress;
                    break;
                case 5:
                    MusicService.muteModeVolume = progress;
                    break;
            }
            // tracking is shared by all three bars and is true only during a drag, so programmatic
            // changes do not pop up the tip from here.
            if (tracking)
                updateTipValue(0, progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            /**存储音量*/
            switch (mode){
                case 0:
                    PreferenceManager.getDefaultSharedPreferences(e())
                            .edit()
                            .putInt("USER_NORMAL_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
                case 1:
                    PreferenceManager.getDefaultSharedPreferences(e())
                            .edit()
                            .putInt("USER_MUSIC_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
                case 2:
                    PreferenceManager.getDefaultSharedPreferences(e())
                            .edit()
                            .putInt("USER_OUTDOOR_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
                case 3:
                    PreferenceManager.getDefaultSharedPreferences(e())
                            .edit()
                            .putInt("USER_MEETING_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
                case 4:
                    PreferenceManager.getDefaultSharedPreferences(e())
                            .edit()
                            .putInt("USER_SLEEP_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
                case 5:
                    PreferenceManager.getDefaultSharedPreferences(e())
                            .edit()
                            .putInt("USER_MUTE_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
            }
            scheduleTipHide();
        }
    };

    public SeekBar.OnSeekBarChangeListener megabassListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onSettingChanged();
            EqController.set3dStrength(progress);
            // Integer division scales the 0..1000 progress onto 0..15 and truncates, so 500 shows
            // 7, 999 shows 14, and only 1000 shows 15.
            int levelShown = (progress * 15) / 1000;
            if (tracking)
                updateTipValue(2, levelShown);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
        }
    };

    public SeekBar.OnSeekBarChangeListener bassListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onSettingChanged();
            EqController.setBassStrength(progress);
            // Same scaling as the 3D bar: progress 250 gives 3750 / 1000 = 3.
            int levelShown = (progress * 15) / 1000;
            if (tracking)
                updateTipValue(1, levelShown);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
        }
    };

    // 延时隐藏音量提示
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                hideTipView();
            }
        }
    };

    /**
     * Selection runs 200 ms later on the tab layout's queue. Any exception, such as a position
     * with no tab, is caught and printed.
     */
    public final void selectTab(final int tabPosition) {
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    tabLayout.c(tabPosition).g();
                    MusicService.currentPresetName = tabLayout.c(tabPosition).d().toString();
                    EqController.setPresetActive(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 200);
    }

    public TabLayout.d tabListener = new TabLayout.d() {
        public void a(TabLayout.g tab) {
        }

        public void b(TabLayout.g tab) {
        }

        public void c(TabLayout.g tab) {
            try {
                MusicService.currentPresetName = tab.d().toString();
                EqController.setPresetActive(true);
                int tabPosition = tab.c();
                // Positions past the preset list, such as the user tab, change neither the icons
                // nor the band bars.
                if (tabPosition >= 0 && tabPosition < presets.size()) {
                    userMode = false;
                    updateIcons(false, tabPosition);
                    for (int i = 0; i < bandBars.length; i++) {
                        // Stored band levels are offset by 15 to get bar progress, so level -15
                        // maps to 0, 0 to 15 and 15 to 30; a level of -3 sets progress 12.
                        int levelShown = presets.get(tabPosition).getLevels()[i] + 15;
                        bandBars[i].setProgress(levelShown);
                    }
                }
                // Outside user mode, a trailing tab matching R.string.user is passed to
                // tabLayout.d.
                if (!userMode && tabLayout.c(tabLayout.getTabCount() - 1).d().toString().trim().equals(u().getString(R.string.user))) {
                    tabLayout.d(tabLayout.getTabCount() - 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public final void updateIcons(boolean isUser, int position) {
        if (!isUser) {
            // Preset positions 0 to 9 show zhuanIcon; any other position, including -1, shows the
            // edit icon instead.
            if (position >= 0 && position < 10) {
                zhuanIcon.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.INVISIBLE);
            } else {
                zhuanIcon.setVisibility(View.INVISIBLE);
                editIcon.setVisibility(View.VISIBLE);
            }
            userPresetIcon.setVisibility(View.INVISIBLE);
        } else {
            userPresetIcon.setVisibility(View.VISIBLE);
            zhuanIcon.setVisibility(View.INVISIBLE);
            editIcon.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateModeIcons(int index) {
        try {
            for (int i = 0; i < modeIcons.length; i++) {
                ImageView child = modeIcons[i];
                // A negative index such as -1 (no mode) turns every mode icon and label off.
                if (index >= 0) {
                    if (index == i) {
                        child.setImageResource(modeIconOnRes[i]);
                        modeTexts[i].setTextColor(u().getColor(R.color.colorAccent));
                    } else {
                        child.setImageResource(modeIconRes[i]);
                        modeTexts[i].setTextColor(u().getColor(R.color.a_white));
                    }
                } else {
                    child.setImageResource(modeIconRes[i]);
                    modeTexts[i].setTextColor(u().getColor(R.color.a_white));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showVisualizer(boolean isShow) {
        if (leftVisualizer != null)
            leftVisualizer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        if (rightVisualizer != null)
            rightVisualizer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
}
