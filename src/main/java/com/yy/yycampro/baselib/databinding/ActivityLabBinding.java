/*
 * Binds the views of the activity_lab layout to typed final fields, so callers reach each widget
 * without their own lookups. A caller can use inflate, which creates the layout and hands its root
 * to bind, or it can pass an already inflated root to bind directly. bind looks up every required
 * child id in a fixed order and casts each result to the widget class it expects. It stops at the
 * first id that is not found and reports that id's resource name. When every lookup succeeds, bind
 * builds one instance whose getRoot returns the layout root, which is also stored as labRoot.
 */
package com.yy.yycampro.baselib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.yy.yycampro.baselib.R;

import unnamed.InsetsApplier;

/**
 * 这里是对应布局的ViewBinding类
 */
public final class ActivityLabBinding implements ViewBinding {

    /**
     * Root of the bound layout, returned by getRoot. bind passes the same cast ConstraintLayout
     * both here and to labRoot, so for instances it builds both fields hold one object.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Found under R.id.check_audio, the first id bind checks. A layout missing it fails before any
     * other lookup runs, and the report names check_audio even if other ids are absent too.
     */
    @NonNull
    public final SwitchCompat checkAudio;

    /**
     * Found under R.id.cl_battery. Like every field here it is final, set once in the constructor
     * and never reassigned.
     */
    @NonNull
    public final ConstraintLayout clBattery;

    /**
     * Found under R.id.cl_cpu. bind needs it to be a ConstraintLayout somewhere beneath the root,
     * not necessarily a direct child.
     */
    @NonNull
    public final ConstraintLayout clCpu;

    /**
     * Found under R.id.tv_backup_title. Any TextView subclass passes the cast in bind.
     */
    @NonNull
    public final TextView tvBackupTitle;

    /**
     * Found under R.id.tv_battery_status, checked right after tv_backup_title. The lookup order in
     * bind decides which missing id is reported when several are absent.
     */
    @NonNull
    public final TextView tvBatteryStatus;

    /**
     * Found under R.id.tv_battery_temperature. The declared type is TextView, so a Button or
     * EditText carrying this id would also pass the cast, because both extend TextView.
     */
    @NonNull
    public final TextView tvBatteryTemperature;

    /**
     * Found under R.id.tv_cpu_frequency, the last of the first group of TextView lookups before
     * the button lookups begin.
     */
    @NonNull
    public final TextView tvCpuFrequency;

    /**
     * Found under R.id.btn_open_app. The view behind this id must be a Button or a subclass, or
     * the cast in bind throws ClassCastException.
     */
    @NonNull
    public final Button btnOpenApp;

    /**
     * Found under R.id.btn_open_presentation. It is checked immediately after btn_open_app, and
     * each must be present for bind to go on.
     */
    @NonNull
    public final Button btnOpenPresentation;

    /**
     * Found under R.id.sw_audio_backup_clean. As a SwitchCompat, its checked state is read and set
     * through the CompoundButton methods it inherits.
     */
    @NonNull
    public final SwitchCompat swAudioBackupClean;

    /**
     * Found under R.id.btn_check_audio. Four more required lookups run between it and
     * btn_xtrace_debug in bind.
     */
    @NonNull
    public final Button btnCheckAudio;

    /**
     * Found under R.id.btn_xtrace_debug, which must resolve to a Button.
     */
    @NonNull
    public final Button btnXtraceDebug;

    /**
     * Found under R.id.btn_multi_http, looked up right after btn_xtrace_debug.
     */
    @NonNull
    public final Button btnMultiHttp;

    /**
     * Found under R.id.sw_high_frequency. Like checkAudio and swCrash, it must be a SwitchCompat.
     */
    @NonNull
    public final SwitchCompat swHighFrequency;

    /**
     * Found under R.id.btn_function_debug. It is the first of three debug buttons that bind looks
     * up back to back.
     */
    @NonNull
    public final Button btnFunctionDebug;

    /**
     * Found under R.id.btn_network_debug, checked after btn_function_debug.
     */
    @NonNull
    public final Button btnNetworkDebug;

    /**
     * Found under R.id.btn_ui_debug, checked after btn_network_debug.
     */
    @NonNull
    public final Button btnUiDebug;

    /**
     * Found under R.id.btn_fragment_test. It must be present before any of the btn_watch_* lookups
     * run.
     */
    @NonNull
    public final Button btnFragmentTest;

    /**
     * Found under R.id.btn_watch_activity. The five btn_watch_* ids are looked up consecutively in
     * bind, in the same order as these fields are declared.
     */
    @NonNull
    public final Button btnWatchActivity;

    /**
     * Found under R.id.btn_watch_network, the second btn_watch_* lookup.
     */
    @NonNull
    public final Button btnWatchNetwork;

    /**
     * Found under R.id.btn_watch_jank_info, the third btn_watch_* lookup.
     */
    @NonNull
    public final Button btnWatchJankInfo;

    /**
     * Found under R.id.btn_watch_binder_info, the fourth btn_watch_* lookup.
     */
    @NonNull
    public final Button btnWatchBinderInfo;

    /**
     * Found under R.id.btn_watch_fd_watch, the last btn_watch_* lookup before the content
     * container.
     */
    @NonNull
    public final Button btnWatchFdWatch;

    /**
     * Found under R.id.content, a ConstraintLayout beneath the root. findChildViewById searches
     * the root's descendants, so this is a different object from rootView and labRoot.
     */
    @NonNull
    public final ConstraintLayout content;

    /**
     * Found under R.id.tv_profilo_info. It is checked before resize_screen and the et_* fields.
     */
    @NonNull
    public final TextView tvProfiloInfo;

    /**
     * Found under R.id.et_name. The six et_* fields are looked up one after another, and each
     * accepts any EditText subclass.
     */
    @NonNull
    public final EditText etName;

    /**
     * Found under R.id.et_email, checked after et_name.
     */
    @NonNull
    public final EditText etEmail;

    /**
     * Found under R.id.et_mobile, checked after et_email.
     */
    @NonNull
    public final EditText etMobile;

    /**
     * Found under R.id.et_address, checked after et_mobile.
     */
    @NonNull
    public final EditText etAddress;

    /**
     * Found under R.id.et_remarks, checked after et_address.
     */
    @NonNull
    public final EditText etRemarks;

    /**
     * Found under R.id.et_code, the last of the et_* lookups.
     */
    @NonNull
    public final EditText etCode;

    /**
     * Found under R.id.music. bind looks up this group and the two RadioButtons separately, so
     * nothing here shows that rbAlbum and rbRegional sit inside this group.
     */
    @NonNull
    public final RadioGroup music;

    /**
     * Found under R.id.rb_album, searched from the root rather than from the music group.
     */
    @NonNull
    public final RadioButton rbAlbum;

    /**
     * Found under R.id.rb_regional, which is also searched from the root.
     */
    @NonNull
    public final RadioButton rbRegional;

    /**
     * Found under R.id.sw_crash. bind looks it up after R.id.top_flow, a Flow that must exist for
     * bind to reach this point.
     */
    @NonNull
    public final SwitchCompat swCrash;

    /**
     * Found under R.id.sw_hook_debug, checked right after sw_crash.
     */
    @NonNull
    public final SwitchCompat swHookDebug;

    /**
     * Found under R.id.iv_ppt, which must resolve to an ImageView or a subclass.
     */
    @NonNull
    public final ImageView ivPpt;

    /**
     * Found under R.id.iv_ppt_parsing, checked after iv_ppt.
     */
    @NonNull
    public final ImageView ivPptParsing;

    /**
     * Found under R.id.ll_parse_left, which must be a LinearLayout.
     */
    @NonNull
    public final LinearLayout llParseLeft;

    /**
     * Found under R.id.ll_parse_right. It is the last R.id lookup before bind casts the root.
     */
    @NonNull
    public final LinearLayout llParseRight;

    /**
     * Same object as rootView: bind casts the root once and passes that one reference in both
     * positions.
     */
    @NonNull
    public final ConstraintLayout labRoot;

    /**
     * Found under a literal numeric id in bind rather than an R.id name. If that lookup fails, the
     * message still resolves the id through getResourceName.
     */
    @NonNull
    public final TextView firstText;

    /**
     * Found under a literal numeric id, and looked up after firstText and two further required
     * literal ids.
     */
    @NonNull
    public final TextView thirdText;

    /**
     * Found under R.id.view_device_above. It is typed as plain View, so bind applies no cast and
     * any view class is accepted.
     */
    @NonNull
    public final View viewDeviceAbove;

    /**
     * Found under R.id.view_device_below, the last lookup in bind; the instance is created as soon
     * as this one succeeds.
     */
    @NonNull
    public final View viewDeviceBelow;

    public ActivityLabBinding(@NonNull ConstraintLayout rootView, @NonNull SwitchCompat checkAudio, @NonNull ConstraintLayout clBattery, @NonNull ConstraintLayout clCpu, @NonNull TextView tvBackupTitle, @NonNull TextView tvBatteryStatus, @NonNull TextView tvBatteryTemperature, @NonNull TextView tvCpuFrequency, @NonNull Button btnOpenApp, @NonNull Button btnOpenPresentation, @NonNull SwitchCompat swAudioBackupClean, @NonNull Button btnCheckAudio, @NonNull SwitchCompat swAudioBackup, @NonNull Button btnProfiloX, @NonNull SwitchCompat checkAudioOpenslRender, @NonNull Button btnTvAppUse, @NonNull Button btnXtraceDebug, @NonNull Button btnMultiHttp, @NonNull SwitchCompat swHighFrequency,
                              @NonNull Button btnFunctionDebug, @NonNull Button btnNetworkDebug, @NonNull Button btnUiDebug, @NonNull Button btnFragmentTest, @NonNull Button btnWatchActivity, @NonNull Button btnWatchNetwork, @NonNull Button btnWatchJankInfo, @NonNull Button btnWatchBinderInfo, @NonNull Button btnWatchFdWatch, @NonNull ConstraintLayout content, @NonNull TextView tvProfiloInfo, @NonNull TextInputEditText resizeScreen, @NonNull EditText etName, @NonNull EditText etEmail, @NonNull EditText etMobile, @NonNull EditText etAddress, @NonNull EditText etRemarks, @NonNull EditText etCode, @NonNull RadioGroup music, @NonNull RadioButton rbAlbum, @NonNull RadioButton rbRegional, @NonNull SwitchCompat swCrash, @NonNull SwitchCompat swHookDebug, @NonNull ImageView ivPpt, @NonNull ImageView ivPptParsing, @NonNull LinearLayout llParseLeft, @NonNull LinearLayout llParseRight, @NonNull ConstraintLayout labRoot, @NonNull TextView firstText, @NonNull TextView secondText, @NonNull TextView thirdText, @NonNull View viewDeviceAbove, @NonNull View viewDeviceBelow) {
        this.rootView = rootView;
        this.checkAudio = checkAudio;
        this.clBattery = clBattery;
        this.clCpu = clCpu;
        this.tvBackupTitle = tvBackupTitle;
        this.tvBatteryStatus = tvBatteryStatus;
        this.tvBatteryTemperature = tvBatteryTemperature;
        this.tvCpuFrequency = tvCpuFrequency;
        this.btnOpenApp = btnOpenApp;
        this.btnOpenPresentation = btnOpenPresentation;
        this.swAudioBackupClean = swAudioBackupClean;
        this.btnCheckAudio = btnCheckAudio;
        this.btnXtraceDebug = btnXtraceDebug;
        this.btnMultiHttp = btnMultiHttp;
        this.swHighFrequency = swHighFrequency;
        this.btnFunctionDebug = btnFunctionDebug;
        this.btnNetworkDebug = btnNetworkDebug;
        this.btnUiDebug = btnUiDebug;
        this.btnFragmentTest = btnFragmentTest;
        this.btnWatchActivity = btnWatchActivity;
        this.btnWatchNetwork = btnWatchNetwork;
        this.btnWatchJankInfo = btnWatchJankInfo;
        this.btnWatchBinderInfo = btnWatchBinderInfo;
        this.btnWatchFdWatch = btnWatchFdWatch;
        this.content = content;
        this.tvProfiloInfo = tvProfiloInfo;
        this.etName = etName;
        this.etEmail = etEmail;
        this.etMobile = etMobile;
        this.etAddress = etAddress;
        this.etRemarks = etRemarks;
        this.etCode = etCode;
        this.music = music;
        this.rbAlbum = rbAlbum;
        this.rbRegional = rbRegional;
        this.swCrash = swCrash;
        this.swHookDebug = swHookDebug;
        this.ivPpt = ivPpt;
        this.ivPptParsing = ivPptParsing;
        this.llParseLeft = llParseLeft;
        this.llParseRight = llParseRight;
        // bind passes the root here as well as in the first position, so labRoot and rootView are
        // the same reference for every instance bind builds.
        this.labRoot = labRoot;
        this.firstText = firstText;
        this.thirdText = thirdText;
        this.viewDeviceAbove = viewDeviceAbove;
        this.viewDeviceBelow = viewDeviceBelow;
    }

    /**
     * Meets the ViewBinding contract by returning the outermost view of the layout, such as the
     * view handed to setContentView or attached to a parent.
     */
    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    /**
     * Checks the required ids beneath rootView one at a time and builds the binding once all of
     * them are found. Because the ifs are nested, each lookup runs only after every earlier one
     * succeeds, and id always holds the id last tried. A null therefore drops control to the
     * failure path, which names exactly the first missing view. The root must be a
     * ConstraintLayout, but that cast runs only after all the R.id child lookups.
     */
    @NonNull
    public static ActivityLabBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when a lookup returns null and control falls out of the
        // nesting, id still holds the id that failed.
        int id = R.id.check_audio;
        // findChildViewById returns null when no descendant of rootView has the id. The cast then
        // requires the found view to be a SwitchCompat.
        SwitchCompat checkAudio = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.check_audio);
        if (checkAudio != null) {
            id = R.id.cl_battery;
            ConstraintLayout clBattery = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.cl_battery);
            if (clBattery != null) {
                id = R.id.cl_cpu;
                // Example: if check_audio and cl_battery are found but cl_cpu is not, id was last
                // set to R.id.cl_cpu. This test then fails, and the message is built from cl_cpu's
                // resource name.
                ConstraintLayout clCpu = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.cl_cpu);
                if (clCpu != null) {
                    id = R.id.tv_backup_title;
                    TextView tvBackupTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_backup_title);
                    if (tvBackupTitle != null) {
                        id = R.id.tv_battery_status;
                        TextView tvBatteryStatus = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_battery_status);
                        if (tvBatteryStatus != null) {
                            id = R.id.tv_battery_temperature;
                            TextView tvBatteryTemperature = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_battery_temperature);
                            if (tvBatteryTemperature != null) {
                                id = R.id.tv_cpu_frequency;
                                TextView tvCpuFrequency = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_cpu_frequency);
                                if (tvCpuFrequency != null) {
                                    id = R.id.btn_open_app;
                                    // If a view of another class carries this id, the cast throws
                                    // ClassCastException instead of returning null, so a wrong
                                    // type never reaches the missing-view report.
                                    Button btnOpenApp = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_open_app);
                                    if (btnOpenApp != null) {
                                        id = R.id.btn_open_presentation;
                                        Button btnOpenPresentation = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_open_presentation);
                                        if (btnOpenPresentation != null) {
                                            id = R.id.sw_audio_backup_clean;
                                            SwitchCompat swAudioBackupClean = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.sw_audio_backup_clean);
                                            if (swAudioBackupClean != null) {
                                                id = R.id.btn_check_audio;
                                                Button btnCheckAudio = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_check_audio);
                                                if (btnCheckAudio != null) {
                                                    id = R.id.sw_audio_backup;
                                                    // This and the next three ids are required like the
                                                    // rest: a null at any of them ends bind through the
                                                    // failure path.
                                                    SwitchCompat swAudioBackup = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.sw_audio_backup);
                                                    if (swAudioBackup != null) {
                                                        id = R.id.btn_profilo_x;
                                                        Button btnProfiloX = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_profilo_x);
                                                        if (btnProfiloX != null) {
                                                            id = R.id.check_audio_opensl_render;
                                                            SwitchCompat checkAudioOpenslRender = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.check_audio_opensl_render);
                                                            if (checkAudioOpenslRender != null) {
                                                                id = R.id.btn_tv_app_use;
                                                                Button btnTvAppUse = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_tv_app_use);
                                                                if (btnTvAppUse != null) {
                                                                    id = R.id.btn_xtrace_debug;
                                                                    Button btnXtraceDebug = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_xtrace_debug);
                                                                    if (btnXtraceDebug != null) {
                                                                        id = R.id.btn_multi_http;
                                                                        Button btnMultiHttp = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_multi_http);
                                                                        if (btnMultiHttp != null) {
                                                                            id = R.id.sw_high_frequency;
                                                                            SwitchCompat swHighFrequency = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.sw_high_frequency);
                                                                            if (swHighFrequency != null) {
                                                                                id = R.id.btn_function_debug;
                                                                                Button btnFunctionDebug = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_function_debug);
                                                                                if (btnFunctionDebug != null) {
                                                                                    id = R.id.btn_network_debug;
                                                                                    Button btnNetworkDebug = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_network_debug);
                                                                                    if (btnNetworkDebug != null) {
                                                                                        id = R.id.btn_ui_debug;
                                                                                        Button btnUiDebug = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_ui_debug);
                                                                                        if (btnUiDebug != null) {
                                                                                            id = R.id.btn_fragment_test;
                                                                                            Button btnFragmentTest = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_fragment_test);
                                                                                            if (btnFragmentTest != null) {
                                                                                                id = R.id.btn_watch_activity;
                                                                                                Button btnWatchActivity = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_watch_activity);
                                                                                                if (btnWatchActivity != null) {
                                                                                                    id = R.id.btn_watch_network;
                                                                                                    Button btnWatchNetwork = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_watch_network);
                                                                                                    if (btnWatchNetwork != null) {
                                                                                                        id = R.id.btn_watch_jank_info;
                                                                                                        Button btnWatchJankInfo = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_watch_jank_info);
                                                                                                        if (btnWatchJankInfo != null) {
                                                                                                            id = R.id.btn_watch_binder_info;
                                                                                                            Button btnWatchBinderInfo = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_watch_binder_info);
                                                                                                            if (btnWatchBinderInfo != null) {
                                                                                                                id = R.id.btn_watch_fd_watch;
                                                                                                                Button btnWatchFdWatch = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_watch_fd_watch);
                                                                                                                if (btnWatchFdWatch != null) {
                                                                                                                    id = R.id.content;
                                                                                                                    // The search covers descendants only, so the content
                                                                                                                    // container cannot be the root itself even though
                                                                                                                    // both are ConstraintLayouts.
                                                                                                                    ConstraintLayout content = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.content);
                                                                                                                    if (content != null) {
                                                                                                                        id = R.id.tv_profilo_info;
                                                                                                                        TextView tvProfiloInfo = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_profilo_info);
                                                                                                                        if (tvProfiloInfo != null) {
                                                                                                                            id = R.id.resize_screen;
                                                                                                                            // resize_screen must be a TextInputEditText, a
                                                                                                                            // narrower class than the EditText accepted for the
                                                                                                                            // et_* ids below.
                                                                                                                            TextInputEditText resizeScreen = (TextInputEditText) ViewBindings.findChildViewById(rootView, R.id.resize_screen);
                                                                                                                            if (resizeScreen != null) {
                                                                                                                                id = R.id.et_name;
                                                                                                                                // Each et_* id accepts any EditText, including
                                                                                                                                // subclasses such as TextInputEditText.
                                                                                                                                EditText etName = (EditText) ViewBindings.findChildViewById(rootView, R.id.et_name);
                                                                                                                                if (etName != null) {
                                                                                                                                    id = R.id.et_email;
                                                                                                                                    EditText etEmail = (EditText) ViewBindings.findChildViewById(rootView, R.id.et_email);
                                                                                                                                    if (etEmail != null) {
                                                                                                                                        id = R.id.et_mobile;
                                                                                                                                        EditText etMobile = (EditText) ViewBindings.findChildViewById(rootView, R.id.et_mobile);
                                                                                                                                        if (etMobile != null) {
                                                                                                                                            id = R.id.et_address;
                                                                                                                                            EditText etAddress = (EditText) ViewBindings.findChildViewById(rootView, R.id.et_address);
                                                                                                                                            if (etAddress != null) {
                                                                                                                                                id = R.id.et_remarks;
                                                                                                                                                EditText etRemarks = (EditText) ViewBindings.findChildViewById(rootView, R.id.et_remarks);
                                                                                                                                                if (etRemarks != null) {
                                                                                                                                                    id = R.id.et_code;
                                                                                                                                                    EditText etCode = (EditText) ViewBindings.findChildViewById(rootView, R.id.et_code);
                                                                                                                                                    if (etCode != null) {
                                                                                                                                                        id = R.id.music;
                                                                                                                                                        // The group and its two buttons are found
                                                                                                                                                        // independently of each other, so their nesting in
                                                                                                                                                        // the layout is not checked here.
                                                                                                                                                        RadioGroup music = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.music);
                                                                                                                                                        if (music != null) {
                                                                                                                                                            id = R.id.rb_album;
                                                                                                                                                            RadioButton rbAlbum = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rb_album);
                                                                                                                                                            if (rbAlbum != null) {
                                                                                                                                                                id = R.id.rb_regional;
                                                                                                                                                                RadioButton rbRegional = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rb_regional);
                                                                                                                                                                if (rbRegional != null) {
                                                                                                                                                                    id = R.id.top_flow;
                                                                                                                                                                    // The Flow under top_flow is required, so a layout
                                                                                                                                                                    // without it fails here; this lookup only has to
                                                                                                                                                                    // find the view.
                                                                                                                                                                    Flow flow = (Flow) ViewBindings.findChildViewById(rootView, R.id.top_flow);
                                                                                                                                                                    if (flow != null) {
                                                                                                                                                                        id = R.id.sw_crash;
                                                                                                                                                                        SwitchCompat swCrash = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.sw_crash);
                                                                                                                                                                        if (swCrash != null) {
                                                                                                                                                                            id = R.id.sw_hook_debug;
                                                                                                                                                                            SwitchCompat swHookDebug = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.sw_hook_debug);
                                                                                                                                                                            if (swHookDebug != null) {
                                                                                                                                                                                id = R.id.iv_ppt;
                                                                                                                                                                                ImageView ivPpt = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_ppt);
                                                                                                                                                                                if (ivPpt != null) {
                                                                                                                                                                                    id = R.id.iv_ppt_parsing;
                                                                                                                                                                                    ImageView ivPptParsing = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_ppt_parsing);
                                                                                                                                                                                    if (ivPptParsing != null) {
                                                                                                                                                                                        id = R.id.ll_parse_left;
                                                                                                                                                                                        LinearLayout llParseLeft = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_parse_left);
                                                                                                                                                                                        if (llParseLeft != null) {
                                                                                                                                                                                            id = R.id.ll_parse_right;
                                                                                                                                                                                            LinearLayout llParseRight = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_parse_right);
                                                                                                                                                                                            if (llParseRight != null) {
                                                                                                                                                                                                // The root cast runs only after every child above is
                                                                                                                                                                                                // found. If the root is not a ConstraintLayout, it
                                                                                                                                                                                                // throws ClassCastException instead of reaching the
                                                                                                                                                                                                // missing-view report.
                                                                                                                                                                                                ConstraintLayout root = (ConstraintLayout) rootView;
                                                                                                                                                                                                // From here, several ids are written as literal
                                                                                                                                                                                                // numbers. They are matched exactly as written,
                                                                                                                                                                                                // unlike R.id constants, which follow the resource
                                                                                                                                                                                                // table.
                                                                                                                                                                                                id = 2131363794;
                                                                                                                                                                                                // This literal id only has to be present; a null
                                                                                                                                                                                                // ends bind through the failure path like any other
                                                                                                                                                                                                // missing id.
                                                                                                                                                                                                if ((TextView) ViewBindings.findChildViewById(rootView, 2131363794) != null) {
                                                                                                                                                                                                    id = 2131363795;
                                                                                                                                                                                                    if ((TextView) ViewBindings.findChildViewById(rootView, 2131363795) != null) {
                                                                                                                                                                                                        id = 2131363847;
                                                                                                                                                                                                        if ((TextView) ViewBindings.findChildViewById(rootView, 2131363847) != null) {
                                                                                                                                                                                                            id = 2131363881;
                                                                                                                                                                                                            // firstText is the first literal-id lookup whose
                                                                                                                                                                                                            // view is passed to the constructor as a field
                                                                                                                                                                                                            // value.
                                                                                                                                                                                                            TextView firstText = (TextView) ViewBindings.findChildViewById(rootView, 2131363881);
                                                                                                                                                                                                            if (firstText != null) {
                                                                                                                                                                                                                id = 2131363889;
                                                                                                                                                                                                                TextView secondText = (TextView) ViewBindings.findChildViewById(rootView, 2131363889);
                                                                                                                                                                                                                if (secondText != null) {
                                                                                                                                                                                                                    id = 2131363890;
                                                                                                                                                                                                                    if ((TextView) ViewBindings.findChildViewById(rootView, 2131363890) != null) {
                                                                                                                                                                                                                        id = 2131363922;
                                                                                                                                                                                                                        // thirdText is matched after two further literal
                                                                                                                                                                                                                        // ids, and any one of them missing stops bind before
                                                                                                                                                                                                                        // this lookup.
                                                                                                                                                                                                                        TextView thirdText = (TextView) ViewBindings.findChildViewById(rootView, 2131363922);
                                                                                                                                                                                                                        if (thirdText != null) {
                                                                                                                                                                                                                            id = 2131363924;
                                                                                                                                                                                                                            if ((TextView) ViewBindings.findChildViewById(rootView, 2131363924) != null) {
                                                                                                                                                                                                                                id = R.id.view_device_above;
                                                                                                                                                                                                                                // No cast is needed for a plain View, so this lookup
                                                                                                                                                                                                                                // can fail only when the id is absent.
                                                                                                                                                                                                                                View viewDeviceAbove = ViewBindings.findChildViewById(rootView, R.id.view_device_above);
                                                                                                                                                                                                                                if (viewDeviceAbove != null) {
                                                                                                                                                                                                                                    id = R.id.view_device_below;
                                                                                                                                                                                                                                    View viewDeviceBelow = ViewBindings.findChildViewById(rootView, R.id.view_device_below);
                                                                                                                                                                                                                                    if (viewDeviceBelow != null) {
                                                                                                                                                                                                                                        // Every lookup succeeded. root is passed both as
                                                                                                                                                                                                                                        // rootView and as labRoot, and the argument order
                                                                                                                                                                                                                                        // has to follow the constructor's parameter list
                                                                                                                                                                                                                                        // exactly.
                                                                                                                                                                                                                                        return new ActivityLabBinding(root, checkAudio, clBattery, clCpu, tvBackupTitle, tvBatteryStatus, tvBatteryTemperature, tvCpuFrequency, btnOpenApp, btnOpenPresentation, swAudioBackupClean, btnCheckAudio, swAudioBackup, btnProfiloX, checkAudioOpenslRender, btnTvAppUse, btnXtraceDebug, btnMultiHttp, swHighFrequency,
                                                                                                                                                                                                                                                btnFunctionDebug, btnNetworkDebug, btnUiDebug, btnFragmentTest, btnWatchActivity, btnWatchNetwork, btnWatchJankInfo, btnWatchBinderInfo, btnWatchFdWatch, content, tvProfiloInfo, resizeScreen, etName, etEmail, etMobile, etAddress, etRemarks, etCode, music, rbAlbum, rbRegional, swCrash, swHookDebug, ivPpt, ivPptParsing, llParseLeft, llParseRight, root, firstText, secondText, thirdText, viewDeviceAbove, viewDeviceBelow);
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null. getResourceName expands id into its
        // package:type/entry name, for example one ending in id/cl_cpu, and throws
        // Resources.NotFoundException for an id absent from the resource table.
        InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        // Runs only if InsetsApplier.fail returns normally, in which case the caller receives
        // null.
        return null;
    }

    /**
     * Inflates activity_lab and binds it. The parent goes to the inflater with attach set to
     * false, so it can supply layout params while the returned view stays the layout root that
     * bind needs. Attaching is then done with addView, which means parent must be non-null when
     * attachToParent is true, or a NullPointerException follows.
     */
    public static ActivityLabBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.activity_lab, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        // When attachToParent is true, the view is already in parent before bind runs, so a
        // missing required view is reported after attachment.
        return bind(inflate);
    }
}
