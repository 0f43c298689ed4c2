/*
 * Drives an equalizer screen made of preset tabs, five band readouts, bass and 3D seek bars, a
 * music-volume ("balance") bar, six sound-mode buttons, two level visualizers and a short-lived
 * tip overlay. onCreateView builds it in a fixed order and attaches listeners last. After that,
 * inherited callbacks such as onBandChanged, onPresetSelected and onBalanceSet repaint the views,
 * while the seek bar, tab and click listeners write into EqSettings and MusicService's static
 * fields. The field mode holds the active sound mode, from -1 to 5. tracking gates the tip overlay
 * during drags, and handler hides the overlay tipDelay ms after the last update.
 */
package wdtc.com.app.equalizer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import com.google.android.material.tabs.TabLayout;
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
import unnamed.PresetChangeListener;
import unnamed.EqPresetDialog;
import unnamed.EqSettings;
import unnamed.EqualizerLauncher;

import wdtc.com.app.equalizer.activity.MainActivity;
import wdtc.com.app.equalizer.service.MusicService;
import wdtc.com.app.equalizer.view.LeftVisualizerView;
import wdtc.com.app.equalizer.view.RightVisualizerView;

import com.github.mrengineer13.snackbar.SnackBar;

public class EqFragment0 extends BaseEqFragment {
    /**
     * Static, so it is shared by every instance in the process: the first init-time selectMode
     * with no mode adds 5 to the music volume, then clears this flag.
     */
    public static boolean firstRun = true;
    /**
     * Set by onUserEqSelected and cleared when a preset is chosen; tabListener keeps a trailing
     * user tab only while this is true.
     */
    public boolean userMode = false;
    /**
     * Milliseconds the tip overlay stays up after the last scheduleTipHide call.
     */
    public long tipDelay = 2000L;
    /**
     * Snackbar duration for plain messages; actionDuration replaces it when the snackbar carries a
     * settings action, which happens only while a mode is active.
     */
    public Short defaultDelay = 2000;
    public Short actionDuration = 5000;
    /**
     * -1 means no mode; 0 to 5 index modeIcons and modeTexts, matching the click mapping normal 0,
     * music 1, outdoor 2, meeting 3, sleep 4, mute 5.
     */
    public int mode = -1;
    /**
     * Shared by all three seek bar listeners: true only between start and stop of a touch, and
     * only then does onProgressChanged show the tip.
     */
    public boolean tracking = false;

    public View rootView;
    public TabLayout tabLayout;

    public ImageView questionIcon, zhuanIcon;

    public TextView userText, musicText, screenText, meetingText,
            sleepText, noVoiceText;
    public ImageView noVoiceIcon, sleepIcon, meetingIcon, screenIcon, musicIcon, userIcon;
    /**
     * Parallel to modeTexts, modeIconRes and modeIconOnRes, with the same index as mode.
     */
    public ImageView[] modeIcons;
    public TextView[] modeTexts;

    public RelativeLayout normalLayout;

    public LeftVisualizerView leftVisualizer;
    public RightVisualizerView rightVisualizer;

    //eq  数字
    public TextView eq1Value, eq2Value, eq3Value, eq4Value, eq5Value;
    /**
     * Indexed by band number in onBandChanged and onBandReset, so only bands 0 to 4 have a
     * readout.
     */
    public TextView[] eqValues;

    /**
     * Off icons; modeIconOnRes holds the highlighted icons at the same indices.
     */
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
    public EqPresetDialog presetDialog;

    /**
     * Titles chosen by updateTipValue's type argument: 0 volume, 1 bass, 2 3D.
     */
    public String musicVolumeTitle, megabassTitle, threeDTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eq_bass_fragment_eq_0, container, false);
        // Presets must be loaded before initViews, whose addTabs builds one tab per entry in
        // presets.
        loadPresets();
        initViews(view);
        bindBandViews(view);
        loadTitles();
        // initModes comes after the views are bound and the titles loaded, because loadValues,
        // updateEnabledState and selectMode use the bars and arrays found there.
        initModes();
        // Listeners are attached last, so the setProgress calls made during initModes do not reach
        // EqSettings through the seek bar listeners.
        bindListeners();
        return view;
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabs);
        // Tabs are built here while no tab listener is attached, so the first tab that addTab
        // selects has no side effects.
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
    public void onPresetsChanged(int userPresetIndex) {
        super.onPresetsChanged(userPresetIndex);
        clearTabs();
        addTabs();
        selectTab(tabLayout.getTabCount() - 1);
    }

    @Override
    public void onBandChanged(int band, int level, boolean byUser) {
        super.onBandChanged(band, level, byUser);
        // Positive levels get a plus sign: 3 shows "+3", 0 shows "0", -4 shows "-4"; a band index
        // outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        eqValues[band].setText(level > 0 ? ("+" + String.valueOf(level)) : String.valueOf(level));
        // Only user-made changes are highlighted; onBandReset returns the text to grey.
        if (byUser)
            eqValues[band].setTextColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    public void onPresetSelected(int presetIndex, boolean byUser) {
        // Leaves user mode, shows zhuanIcon or editIcon according to the index, and selects the
        // matching tab after a delay.
        super.onPresetSelected(presetIndex, byUser);
        userMode = false;
        updateIcons(false, presetIndex);
        selectTab(presetIndex);
    }

    private void bindListeners() {
        bass3dBar.setOnSeekBarChangeListener(threeDListener);
        bassBar.setOnSeekBarChangeListener(bassListener);

        tabLayout.setOnTabSelectedListener(tabListener);

        balanceBar.setOnSeekBarChangeListener(balanceListener);


        // One listener serves every button and dispatches on the view id; mode taps pass isSetting
        // true, so tapping the active mode again cancels it.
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
                        return;
                    case R.id.iv_question:
                        showEqToast();
                        return;
                    default:
                        return;
                }
                // Runs only after a mode tap, so the balance bar matches EqSettings's volume
                // after the mode is applied.
                updateBalance();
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
        // A long toast shown at the screen centre rather than the default bottom position.
        Toast toast=   Toast.makeText(getActivity(),R.string.eq_tip,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    public void loadTitles() {
        musicVolumeTitle = getResources().getString(R.string.music_volume);
        megabassTitle = getResources().getString(R.string.megabass_volume);
        threeDTitle = getResources().getString(R.string.three_d_volume);
    }





    /**
     * Copies stored levels into the bars; the float-to-int casts truncate, so 512.9 becomes 512.
     */
    public final void loadValues() {
        float level = EqSettings.getBassLevel();
        float d3 = EqSettings.getThreeDLevel();

        bassBar.setProgress((int) level);
        bass3dBar.setProgress((int) d3);

        // Readouts use the same plus-sign format as onBandChanged, but their colour is left as it
        // is.
        for (int i = 0; i < eqValues.length; i++) {
            int value = EqSettings.getBandLevel(i);
            eqValues[i].setText(value > 0 ? ("+" + String.valueOf(value)) : String.valueOf(value));
        }
        // The max is raised before updateBalance sets the progress, so a volume above the bar's
        // previous max is not clamped.
        balanceBar.setMax(MusicService.maxMusicVolume);
        updateBalance();
    }

    @Override
    public void updateBalance() {
        super.updateBalance();
        // The null check lets this run before initViews has found the bar.
        if (balanceBar != null)
            balanceBar.setProgress(EqSettings.getMusicVolume());
    }

    public final void hideTipView() {
        // Called from handler when message 0 arrives after tipDelay.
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
        mode = EqSettings.getMode();
        selectMode(mode,false,true);
        // The visualizer preference defaults to shown when nothing is stored.
        showVisualizer((Boolean) PrefsHelper.get(getContext(), "visualizer", true));
    }

    public void cancelTipHide() {
        if (handler != null) {
            // Passing null removes every pending message and callback on handler, not just the
            // hide message.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void scheduleTipHide() {
        if (handler != null) {
            // Each call restarts the countdown, so the tip hides tipDelay ms after the most recent
            // update, not after the first one.
            cancelTipHide();
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessageDelayed(msg, tipDelay);
        }
    }

    /**
     * isSetting marks a user tap, which enables toggling and the snackbar; fromInit marks the
     * restore made by initModes.
     */
    public final void selectMode(int newMode,boolean isSetting,boolean fromInit) {
        String message="";
        // 再次点击当前模式时取消该模式
        if(isSetting&&mode==newMode){
            // Example: with mode 1 active, tapping music again turns newMode into -1, which
            // cancels all modes.
            newMode=-1;
        }

        switch (newMode){
            // -1 from a tap cancels every mode; -1 at init only rewrites the stored volume, adding
            // 5 on the process's first run, so 10 becomes 15.
            case -1:
                if(!fromInit){
                    message=getString(R.string.cancel_all_mode);
                    EqSettings.setAllModesCancelled(true);
                }else {
                    int progress=EqSettings.getMusicVolume();
                    if(firstRun){
                        firstRun=false;
                        progress+=5;
                    }
                    EqSettings.setMusicVolume(progress);
                    // At init no listener is attached yet, so this only moves the bar;
                    // setMusicVolume was already called above.
                    balanceBar.setProgress(progress);
                }
                break;
            // Each case reports the mode's name and hands the mode to EqSettings; values outside
            // -1 to 5 match no case and leave message empty.
            case 0:
                message=getString(R.string.normal);
                EqSettings.applyNormalMode();
                break;
            case 1:
                message=getString(R.string.music_mode);
                EqSettings.applyMusicMode();
                break;
            case 2:
                message=getString(R.string.ourdors_mode);
                EqSettings.applyOutdoorMode();
                break;
            case 3:
                message=getString(R.string.metting_mode);
                EqSettings.applyMeetingMode();
                break;
            case 4:
                message=getString(R.string.sleep_mode);
                EqSettings.applySleepMode();
                break;
            case 5:
                message=getString(R.string.mute_mode);
                EqSettings.applyMuteMode();
                break;

        }
        // mode is assigned before showSnack, because the snackbar decides whether to offer its
        // action from the new mode.
        mode=newMode;
        // Values below 0 or above 5 light no icon.
        updateModeIcons(mode);
        showSnack(isSetting,message);
    }

    public final void showSnack(boolean isUser,String tip) {
        // Only user taps produce a snackbar; the restore at init does not.
        if (isUser) {
            SnackBar.Builder snackBar = new SnackBar.Builder(getActivity().getApplicationContext(),rootView);
            snackBar.withMessage(getString(R.string.around_sound_tip) + " " + tip);
            snackBar.withBackgroundColorId(R.color.colorAccent);
            snackBar.withDuration(defaultDelay);
            SnackBar.OnMessageClickListener onAction = null;
            // The settings action is offered only while a mode is active, and it gets the longer
            // duration.
            if(mode>=0){
                snackBar.withActionMessage(getResources().getString(R.string.action_settings));
                snackBar.withDuration(actionDuration);
                onAction = new SnackBar.OnMessageClickListener() {
                    @Override
                    public void onMessageClick(Parcelable token) {
                        // Reads the field mode when the action is clicked, not when the snackbar
                        // was built.
                        EqualizerLauncher.launch(getActivity(), mode, MainActivity.REQUEST_VOLUME_MODE);
                    }
                };
            }
            // onAction stays null when no mode is active, so the snackbar then has no click
            // handler.
            snackBar.withOnClickListener(onAction);
            snackBar.show();
        }
    }

    @Override
    public void onVisualizerData(byte[] data) {
        super.onVisualizerData(data);
        // Expects at least two bytes: index 0 feeds the left view and index 1 the right.
        if (leftVisualizer != null)
            leftVisualizer.setLevel(data[0]);
        if (rightVisualizer != null)
            rightVisualizer.setLevel(data[1]);
    }


    @Override
    public void onBalanceSet(int volume) {
        super.onBalanceSet(volume);
        // Now that balanceListener is attached, setProgress also writes the volume to EqSettings
        // if the value changes; the tip is shown directly because tracking is false here.
        balanceBar.setProgress(volume);
        updateTipValue(0, volume);
    }

    @Override
    public void onBalanceReset(int volume) {
        super.onBalanceReset(volume);
        balanceBar.setProgress(volume);
        updateTipValue(0, volume);
    }

    public final void updateTipValue(int type,int volume) {
        // Type 0, 1 or 2 picks the title; any other type leaves the previous title in place but
        // still updates the number.
        if(type==0){
            tipTitle.setText(musicVolumeTitle);
        }else if(type==1){
            tipTitle.setText(megabassTitle);
        }else if(type==2){
            tipTitle.setText(threeDTitle);
        }
        volumeValue.setText(String.valueOf(volume));
        if (tipLayout.getVisibility() != View.VISIBLE) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        // The overlay is made visible on every update, and its hide is rescheduled each time.
        scheduleTipHide();
    }


    @Override
    public void loadPresets() {
        super.loadPresets();

    }

    @Override
    public void refreshState() {
        super.refreshState();
        // Re-applies the enabled state of the bars and tabs after the inherited refresh.
        updateEnabledState();
    }

    @Override
    public void onBandReset(int band) {
        super.onBandReset(band);
        // Undoes the accent colour that onBandChanged applied for user changes.
        eqValues[band].setTextColor(getResources().getColor(R.color.txt_default_gray));
    }

    @Override
    public void onUserEqSelected(boolean byUser) {
        super.onUserEqSelected(byUser);
        userMode = true;
        // Shows the user EQ icon and hides both the zhuan and edit icons.
        updateIcons(true, -1);
        // The last tab counts as the user tab only when its trimmed getText() value equals the
        // R.string.user string; otherwise a new tab with that string is added before the last tab
        // is selected.
        if (tabLayout.getTabAt(tabLayout.getTabCount() - 1) != null) {
            // 没有“用户”标签时补上一个
            if (!tabLayout.getTabAt(tabLayout.getTabCount() - 1).getText().toString().trim().equals(getResources().getString(R.string.user))) {
                TabLayout.Tab userTab = tabLayout.newTab();
                userTab.setText(R.string.user);
                tabLayout.addTab(userTab);
            }
            // getTabAt returns null for an index outside the tabs, so with no tabs nothing is
            // added or selected.
            selectTab(tabLayout.getTabCount() - 1);
        }
    }

    @Override
    public void updateEnabledState() {
        // Every band bar, the bass and 3D bars and the tabs follow EqSettings.isEnabled; the
        // balance bar and the mode buttons are not touched.
        for (int i = 0; i < bandSeekBars.length; i++)
            bandSeekBars[i].setEnabled(EqSettings.isEnabled());

        bassBar.setEnabled(EqSettings.isEnabled());
        bass3dBar.setEnabled(EqSettings.isEnabled());

        // Child 0 of the TabLayout is cast to LinearLayout and treated as the row of tab views;
        // making them unclickable keeps the tabs visible but inert.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(EqSettings.isEnabled());
            }
        }

        try {
            // The selected-tab text colour shows the state: accent when enabled, the off colour
            // when disabled.
            tabLayout.setTabTextColors(getResources().getColor(R.color.tab_nomal_text_color), EqSettings.isEnabled() ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.tab_off_color));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void addTabs() {
        // TabLayout's single-argument addTab selects the first tab added to an empty layout, which
        // fires tabListener if one is attached.
        for (int i = 0; i < presets.size(); i++) {
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(presets.get(i).getName());
            tabLayout.addTab(newTab);
        }
    }

    /**
     * Differs from addTabs only in the false passed to tabLayout.addTab.
     */
    public final void addTabsSilently() {
        // Because no tab gets selected, tabListener does not run while the tabs are rebuilt, and
        // callers choose the tab themselves afterwards.
        for (int i = 0; i < presets.size(); i++) {
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(presets.get(i).getName());
            tabLayout.addTab(newTab, false);
        }
    }

    public final void showPresetDialog() {
        try {
            presetDialog = new EqPresetDialog(getActivity());
            // The callback replaces the contents of presets with presetManager's current list
            // before any tab is rebuilt, since both add-tab methods read presets.
            presetDialog.setup(getActivity(), presetManager, new PresetChangeListener() {
                @Override
                public void onPresetsChanged(int result) {
                    try {
                        if (presets != null) {
                            presets.clear();
                        } else {
                            presets = new ArrayList<>();
                        }
                        presets.clear();
                        presets.addAll(presetManager.getPresets());
                        // Result 0 rebuilds the tabs and switches to the user preset; result 1
                        // rebuilds them and reselects the same preset; other results only
                        // refresh the preset list.
                        if (result == 0) {
                            clearTabs();
                            addTabsSilently();
                            // Adds the user tab if the last tab is not already one, and selects
                            // the last tab.
                            onUserEqSelected(true);
                        } else if (result == 1 && tabLayout != null) {
                            // The position is captured before clearTabs, because removing all tabs
                            // drops the selection.
                            int selectedTabIndex = tabLayout.getSelectedTabPosition();
                            clearTabs();
                            addTabsSilently();
                            reselectPreset(tabLayout, selectedTabIndex);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // The dialog loads its presets before it is shown.
            presetDialog.loadPresets();
            presetDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void clearTabs() {
        // Skips removeAllTabs when the layout is null or already empty.
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            tabLayout.removeAllTabs();
        }
    }

    public SeekBar.OnSeekBarChangeListener balanceListener=new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This runs for programmatic setProgress calls too, since fromUser is ignored; every
            // progress update is written to EqSettings and the current mode's volume field.
            onControlAdjusted();
            EqSettings.setMusicVolume(progress);
            // The current mode's volume field in MusicService follows the bar; with mode -1 only
            // EqSettings is updated.
            switch (mode) {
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
            // The tip appears only while a finger is on a bar, not for setProgress calls made in
            // code.
            if (tracking)
                updateTipValue(0, progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the bar persists its final value under the current mode's key; commit
            // writes synchronously, and mode -1 stores nothing.
            tracking = false;
            /**存储音量*/
            switch (mode){
                case 0:
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putInt("USER_NORMAL_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
                case 1:
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putInt("USER_MUSIC_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
                case 2:
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putInt("USER_OUTDOOR_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
                case 3:
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putInt("USER_MEETING_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
                case 4:
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putInt("USER_SLEEP_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
                case 5:
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putInt("USER_MUTE_MODE_MUSIC_VOLUME_KEY",
                                    seekBar.getProgress()).commit();
                    break;
            }
            // The tip stays up for tipDelay ms after the finger lifts.
            scheduleTipHide();
        }
    };

    public SeekBar.OnSeekBarChangeListener threeDListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onControlAdjusted();
            // EqSettings gets the raw progress, and only the displayed number is scaled.
            EqSettings.setThreeDLevel(progress);
            // Integer division scales progress by 15/1000: 500 shows 7, 1000 shows 15, and 66
            // shows 0.
            int levelShown = (progress * 15) / 1000;
            if (tracking)
                updateTipValue(2, levelShown);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // No hide is scheduled on release, but every updateTipValue during the drag has
            // already scheduled one.
            tracking = false;
        }
    };

    public SeekBar.OnSeekBarChangeListener bassListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onControlAdjusted();
            // Same scaling as the 3D bar: the raw progress is stored and progress*15/1000 is
            // displayed, so 200 shows 3.
            EqSettings.setBassLevel(progress);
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
            // Only message what 0, sent by scheduleTipHide, is acted on.
            if (msg.what == 0) {
                hideTipView();
            }
        }
    };

    public final void selectTab(final int tabPosition) {
        // The selection is posted 200 ms later on tabLayout, so it happens after tabs added just
        // before this call; an index with no tab throws, and the exception is caught and printed.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    tabLayout.getTabAt(tabPosition).select();
                    // The label and preset flag are also set here because reselecting an
                    // already-selected tab goes to the empty onTabReselected, not onTabSelected.
                    MusicService.equalizerLabel = tabLayout.getTabAt(tabPosition).getText().toString();
                    EqSettings.setPresetChanged(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 200);
    }

    public TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        public void onTabReselected(TabLayout.Tab tab) {
        }

        public void onTabUnselected(TabLayout.Tab tab) {
        }

        public void onTabSelected(TabLayout.Tab tab) {
            try {
                MusicService.equalizerLabel = tab.getText().toString();
                EqSettings.setPresetChanged(true);
                int tabPosition = tab.getPosition();
                // Only positions inside presets load band levels, so a trailing user tab at
                // position presets.size() changes nothing here.
                if (tabPosition >= 0 && tabPosition < presets.size()) {
                    userMode = false;
                    updateIcons(false, tabPosition);
                    for (int i = 0; i < bandSeekBars.length; i++) {
                        // Preset levels are offset by 15 into seek bar progress: -15 becomes 0, 0
                        // becomes 15, and 10 becomes 25; each preset needs at least
                        // bandSeekBars.length levels.
                        int levelShown = presets.get(tabPosition).getBandLevels()[i] + 15;
                        bandSeekBars[i].setProgress(levelShown);
                    }
                }
                // Outside user mode, a trailing tab matching R.string.user is passed to
                // tabLayout.removeTabAt.
                if (!userMode && tabLayout.getTabAt(tabLayout.getTabCount() - 1).getText().toString().trim().equals(getResources().getString(R.string.user))) {
                    tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public final void updateIcons(boolean isUser, int position) {
        if (!isUser) {
            // Positions 0 to 9 show zhuanIcon; position 10 and up, or a negative position, shows
            // editIcon instead, so 3 shows zhuan and 12 shows edit.
            if (position >= 0 && position < 10) {
                zhuanIcon.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.INVISIBLE);
            } else {
                zhuanIcon.setVisibility(View.INVISIBLE);
                editIcon.setVisibility(View.VISIBLE);
            }
            userEqIcon.setVisibility(View.INVISIBLE);
        } else {
            // User mode shows only the user EQ icon.
            userEqIcon.setVisibility(View.VISIBLE);
            zhuanIcon.setVisibility(View.INVISIBLE);
            editIcon.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateModeIcons(int index) {
        try {
            for (int i = 0; i < modeIcons.length; i++) {
                ImageView child = modeIcons[i];
                // A negative index resets all six icons to off; otherwise only the matching slot
                // uses its on icon and accent text.
                if (index >= 0) {
                    if (index == i) {
                        child.setImageResource(modeIconOnRes[i]);
                        modeTexts[i].setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        child.setImageResource(modeIconRes[i]);
                        modeTexts[i].setTextColor(getResources().getColor(R.color.a_white));
                    }
                } else {
                    child.setImageResource(modeIconRes[i]);
                    modeTexts[i].setTextColor(getResources().getColor(R.color.a_white));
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
