/*
 * Plays one video URL, passed as an intent extra through Launcher.start, in an IjkVideoView with a
 * cover image, a custom control panel and swipe gestures for seeking, volume and brightness. Apart
 * from the pause in onPrepared, the player is started and paused only in onCheckedChanged:
 * pauseButton checked means paused, so buttons, double taps, completion, onPause and full-screen
 * switches all act by setting that button. updateControls and hideAllControls read isLock,
 * isPanelShow and getScreenOrientation to choose which controls show. The main-thread handler
 * hides the panel, applies gesture seeks and clears gesture overlays on delayed messages, and
 * updateProgressRunnable polls the clock. onCreate must run initView, initVideoView, initAudio and
 * refreshLayout before playVideo, and onDestroy ends the poll, the queued messages and the player.
 */
package com.alvilia.ubabe.lessondetail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.alvilia.ubabe.R
import com.alvilia.ubabe.core.BaseActivity
import com.alvilia.ubabe.core.helper.DisplayUtils
import com.alvilia.ubabe.core.helper.ImageLoader
import com.alvilia.ubabe.core.utils.DensityUtils
import com.alvilia.ubabe.core.utils.ScreenInsets
import com.alvilia.ubabe.core.util.ViewFinder
import com.alvilia.ubabe.core.widget.media.IjkVideoView

import java.util.Locale

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * The activity is its own listener: clicks come from the title back button, the full-screen button
 * and the control group, checked changes from pauseButton, and drag events from the seek bar.
 */
class FullVideoActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the extra keys, the handler message codes and the entry point other screens use to
     * open the player.
     */
    companion object Launcher {
        const val EXTRA_VIDEO_URL = "bundle_video_url"

        const val EXTRA_VIDEO_IMG_URL = "bundle_video_img_url"

        //隐藏音量、亮度、快进提示
        private var MSG_HIDE_OVERLAY = 10001

        //跳转到手势选定的进度
        private var MSG_SEEK = 10002

        //隐藏控制面板
        private var MSG_HIDE_CONTROLS = 10003

        /**
         * Only videoUrl is required by onCreate, which finishes at once without it; the cover URL
         * may be absent and is then read as null.
         */
        fun start(context: Context, videoUrl: String, coverImageUrl: String) {
            val intent = Intent(context, FullVideoActivity::class.java)
            intent.putExtra(EXTRA_VIDEO_URL, videoUrl)
            intent.putExtra(EXTRA_VIDEO_IMG_URL, coverImageUrl)
            context.startActivity(intent)
        }
    }

    private lateinit var videoView: IjkVideoView
    private lateinit var controlViewGroup: ViewGroup
    private lateinit var coverImageView: ImageView
    /**
     * Checked means paused and unchecked means playing; onCheckedChanged turns each change into
     * videoView.pause or videoView.start.
     */
    private lateinit var pauseButton: CompoundButton
    private lateinit var currentTimeText: TextView
    private lateinit var progressBar: SeekBar
    private lateinit var durationText: TextView
    private lateinit var fullScreenBtn: ImageView

    private lateinit var centerPlayBtn: ImageView
    private lateinit var fullScreenBackBtn: ImageView
    private lateinit var playerLockBtn: ImageView
    private lateinit var playerTopMask:ImageView
    private lateinit var playerBottomMask:ImageView

    private lateinit var gestureArea: View
    /**
     * Assigned in initAudio, after initView and initVideoView, and used by the gesture handlers
     * and the handler messages to reach the overlay boxes.
     */
    private lateinit var query:ViewFinder

    /**
     * Set in onCreate before any view is built, so playVideo can read it without a null check.
     */
    private lateinit var videoUrl: String
    private var coverImageUrl: String? = null

    /**
     * 是否正在退出
     */
    private var isExiting:Boolean = false

    /**
     * 是否禁止双击
     */
    private var isDoubleTapBlocked = false

    /**
     * 是否禁止触控
     */
    private var isTouchBlocked = false

    /**
     * Gates the horizontal swipe branch in onScroll; while false, a sideways swipe changes
     * nothing.
     */
    private var canSeek = true

    /**
     * 视频是否准备好 未准备好的话页面UI需要处理
     */
    private var isPrepared = false

    /**
     * Becomes true on the first change of pauseButton and stays true; setFullScreen reads it to
     * decide whether to refresh the cover bitmap.
     */
    private var isUserToggled = false
    //锁屏模式
    private var isLock = false
    //判断面板是不是展示
    private var isPanelShow = false

    /**
     * Runs on the main looper, so every message may touch views directly; each sender removes its
     * pending message of the same code first, so only the last request in a burst takes effect.
     */
    private val handler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Fires 2 to 3 s after the last gesture; it brings the center play button back
                // only when the video is prepared and paused, since hideGestureOverlays removed
                // it.
                MSG_HIDE_OVERLAY -> {
                    query.findView(R.id.app_video_volume_box).hide()
                    query.findView(R.id.app_video_brightness_box).hide()
                    query.findView(R.id.app_video_fastForward_box).hide()
                    if (isPrepared && !videoView.isPlaying) {
                        centerPlayBtn.visibility = View.VISIBLE
                    }
                }
                // newPosition is -1 once consumed, so a MSG_SEEK that arrives after the seek was
                // already applied does nothing.
                MSG_SEEK ->{
                    if (newPosition >= 0){
                        videoView.seekTo(newPosition.toInt())
                        currentTimeText.text = formatTime(newPosition)
                        coverImageView.setImageBitmap(videoView.shortcut)
                        newPosition = -1
                    }
                }
                MSG_HIDE_CONTROLS -> {
                    hideAllControls()
                }
            }
        }
    }

    /**
     * Target seek time in milliseconds, written by seekByGesture and onStopTrackingTouch and
     * cleared back to -1 by MSG_SEEK.
     */
    private var newPosition = -1L

    private val isControlsEnabled = true

    private lateinit var audioManager:AudioManager
    /**
     * -1 means no gesture in progress; adjustBrightness reads the window brightness into it on the
     * first scroll of a swipe and resetGestureState sets it back to -1 on finger up.
     */
    private var brightness = -1f
    /**
     * Same -1 convention as brightness: the stream volume is sampled once per swipe so each scroll
     * step adds to the value at the swipe's start.
     */
    private var baseVolume = -1
    private var maxVolume = 0
    private var screenWidth = 0
    private var videoHeight = 0
    private var isNeedStart = false //是否视频加载完成直接播放

    private lateinit var hudView:TableLayout

    /**
     * Runs when the activity object is constructed, before onCreate, so the native player
     * libraries are loaded before initVideoView uses IjkVideoView; native_profileBegin is paired
     * with native_profileEnd in onDestroy.
     */
    init {
        //加载so库
        try {
            IjkMediaPlayer.loadLibrariesOnce(null)
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //重置手势状态
    private fun resetGestureState() {
        // Called on finger up so the next swipe reads the current volume and brightness again
        // instead of adding to the previous swipe's starting values.
        baseVolume = -1
        brightness = -1f
    }
    //获取屏幕方向
    private fun getScreenOrientation():Int {
        // Combines the display rotation with the current width and height to tell a device's
        // natural orientation, so a phone and a tablet with the same rotation give different
        // results.
        val display = windowManager.defaultDisplay
        val rotation = display.rotation
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        var width = dm.widthPixels
        var height = dm.heightPixels
        // First branch covers devices whose natural orientation is portrait: a phone at
        // ROTATION_90 measuring 2400 by 1080 gives LANDSCAPE; a device held at ROTATION_0 but
        // wider than tall falls to the second branch and also gives LANDSCAPE. Callers compare
        // only with SCREEN_ORIENTATION_LANDSCAPE, so the reverse results count as not landscape.
        val orientation:Int = when {
            (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
                    (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height -> {
                when (rotation) {
                    Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    else -> {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
            else -> {
                when (rotation) {
                    Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    else -> {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                }
            }
        }
        return orientation
    }
    //获取窗口高度
    private fun getWindowHeight(): Int {
        // Reads the decor view's measured height at call time; updateLayoutForFullScreen uses it
        // as the video width in full screen.
        return window.decorView.height
    }

    /**
     * Clears all three gesture boxes so only the box the caller shows next is visible, and removes
     * the center play button from layout while a gesture is in progress.
     */
    private fun hideGestureOverlays() {
        query.findView(R.id.app_video_brightness_box).hide()
        query.findView(R.id.app_video_volume_box).hide()
        query.findView(R.id.app_video_fastForward_box).hide()
        centerPlayBtn.visibility = View.GONE
    }

    //按全屏/窗口模式调整视频区域和控件尺寸
    private fun updateLayoutForFullScreen(fullScreen: Boolean) {
        // Translucent navigation is turned on only for full screen and cleared for the windowed
        // layout, matching the flags set by setFullScreenFlags.
        setTranslucentNavigation(fullScreen)

        if (fullScreen) {
            val params = videoView.layoutParams as ConstraintLayout.LayoutParams
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            // The width is the decor view height less the right inset, and the left inset becomes
            // the left margin, so the video stays clear of a cutout or navigation bar on either
            // side.
            params.width = getWindowHeight() - ScreenInsets.rightInset(this)
            params.setMargins(ScreenInsets.leftInset(this), 0, 0, 0)

            val controlParams = controlViewGroup.layoutParams
            controlParams.width = params.width
            controlParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            val centerBtnParms = centerPlayBtn.layoutParams
            centerBtnParms.width = DensityUtils.dpToPx(this, 70f)
            // The center button grows to 70 dp in full screen and goes back to 50 dp in the
            // windowed branch.
            centerBtnParms.height = DensityUtils.dpToPx(this, 70f)

            //播放暂停按钮
            val leftLp = this.pauseButton.layoutParams as ConstraintLayout.LayoutParams
            // The left inset is added to the 16 dp margin so the pause button is not drawn under a
            // left-side cutout.
            leftLp.setMargins(DisplayUtils.dpToPx(this, 16F) + ScreenInsets.leftInset(this), 0, 0, 0)
            this.pauseButton.layoutParams = leftLp

            //全屏按钮
            val rightLp = this.fullScreenBtn.layoutParams as ConstraintLayout.LayoutParams
            rightLp.setMargins(0, 0, DisplayUtils.dpToPx(this, 16F) , 0)
            this.fullScreenBtn.layoutParams = rightLp

            videoView.layoutParams = params
            controlViewGroup.layoutParams = controlParams
            centerPlayBtn.layoutParams = centerBtnParms

            this.coverImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            val params = videoView.layoutParams as ConstraintLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.setMargins(0, 0, 0, 0)
            // The windowed height comes from videoHeight, the same value playVideo applies, and
            // the control group copies it so the controls cover exactly the video area.
            params.height = videoHeight

            val controlParams = controlViewGroup.layoutParams
            controlParams.width = params.width
            controlParams.height = params.height

            val centerBtnParms = centerPlayBtn.layoutParams
            centerBtnParms.width = DensityUtils.dpToPx(this, 50f)
            centerBtnParms.height = DensityUtils.dpToPx(this, 50f)

            //播放暂停按钮
            val leftLp = this.pauseButton.layoutParams as ConstraintLayout.LayoutParams
            leftLp.setMargins(DisplayUtils.dpToPx(this, 8F), 0, 0, 0)
            this.pauseButton.layoutParams = leftLp

            //全屏按钮
            val rightLp = this.fullScreenBtn.layoutParams as ConstraintLayout.LayoutParams
            rightLp.setMargins(0, 0, DisplayUtils.dpToPx(this, 8F) , 0) //右边距
            this.fullScreenBtn.layoutParams = rightLp


            videoView.layoutParams = params
            controlViewGroup.layoutParams = controlParams
            videoView.setPadding(0, 0, 0, 0)
            centerPlayBtn.layoutParams = centerBtnParms
            this.coverImageView.scaleType = ImageView.ScaleType.FIT_CENTER

            // Leaves immersive mode explicitly because the windowed layout must show the status
            // and navigation bars again.
            clearImmersiveMode()
        }
    }

    //设置沉浸式模式
    private fun setImmersiveMode() {
        // The sticky immersive bit serves as the marker of whether immersive mode is on: the three
        // flags are added only when that bit is missing, so repeated calls from hideAllControls do
        // not reset the decor view.
        val visibility = window.decorView.systemUiVisibility
        if (visibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != visibility) {
            val flag = visibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            window.decorView.systemUiVisibility = flag
        }
    }
    //取消沉浸模式
    private fun clearImmersiveMode() {
        val visibility = window.decorView.systemUiVisibility
        // Mirror of setImmersiveMode: the flags are stripped only when the sticky bit is present,
        // and all other bits in the visibility value are kept.
        if (visibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY == visibility) {
            val tmpVisibility = visibility and
                    View.SYSTEM_UI_FLAG_FULLSCREEN.inv() and
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv() and
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
            window.decorView.systemUiVisibility = tmpVisibility
        }
    }
    //沉浸式适配
    private fun setStatusBarPadding(view: View) {
        // Below Android M the title bar is a plain 44 dp; from M on it also takes the status bar
        // height as top padding and grows by the same amount, for example 132 px plus 72 px equals
        // 204 px at 3x density.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val params = view.layoutParams
            params.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                44F,
                resources.displayMetrics
            ).toInt()
        } else {
            val statusHeight = getStatusBarHeight()
            view.setPadding(
                view.paddingLeft,
                statusHeight,
                view.paddingRight,
                view.paddingBottom
            )
            val height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                44F,
                resources.displayMetrics
            ).toInt()
            val params = view.layoutParams
            params.height = height + statusHeight
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        findViewById<View>(R.id.title_bar_back_button).setOnClickListener(this)
        findViewById<TextView>(R.id.title_bar_text_view)
            .apply { text = "视频详情" }

        hudView = findViewById(R.id.hud_view)
        hudView.visibility = View.GONE

        controlViewGroup = findViewById(R.id.video_control_view_group)
        gestureArea = findViewById(R.id.gesture_detection_area)


        // The control group has no branch in onClick, so a click on it is consumed and does
        // nothing.
        controlViewGroup.setOnClickListener(this)

        coverImageView = findViewById(R.id.video_cover_image_view)
        pauseButton = findViewById(R.id.pause_or_resume_button)
        pauseButton.setOnCheckedChangeListener(this)

        currentTimeText = findViewById(R.id.current_progress_text_view)
        progressBar = findViewById(R.id.progress_seek_bar)
        progressBar.setOnSeekBarChangeListener(this)
        durationText = findViewById(R.id.max_progress_text_view)
        centerPlayBtn = findViewById(R.id.player_play_btn)

        fullScreenBtn = findViewById(R.id.full_screen_button)
        fullScreenBackBtn = findViewById(R.id.full_screen_back_btn)
        playerLockBtn = findViewById(R.id.player_lock_btn)
        playerTopMask = findViewById(R.id.player_top_mask)
        playerBottomMask = findViewById(R.id.player_bottom_mask)

        fullScreenBtn.setOnClickListener(this)
        // Before the player is prepared, a tap only records isNeedStart so onPrepared starts
        // playback later; when locked the tap is refused with a hint.
        centerPlayBtn.setOnClickListener {
            if (!isPrepared){
                isNeedStart = true
                Toast.makeText(this,"视频缓冲中，完成后将自动为您播放",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (isLock){
                Toast.makeText(this,"请先点击左边解锁按钮进行解锁",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Setting the checked state to the current playing state flips it: a playing video
            // gets checked and is paused, a paused one gets unchecked and starts, through
            // onCheckedChanged.
            pauseButton.isChecked = videoView.isPlaying

        }

        fullScreenBackBtn.setOnClickListener {
            toggleFullScreen()
        }

        // The detector gets every touch on the gesture area; events it does not consume fall
        // through to the finger-up check below.
        val detector = GestureDetector(this, PlayerGestureListener())
        // Being clickable makes the view itself consume ACTION_DOWN, so it keeps receiving the
        // move and up events even though onDown returns false.
        gestureArea.isClickable = true
        gestureArea.setOnTouchListener { _, event ->
            if (detector.onTouchEvent(event)) {
                return@setOnTouchListener true
            }
            val action = event.action
            val type = action and MotionEvent.ACTION_MASK
            //手指抬起时重置手势状态
            if (type == MotionEvent.ACTION_UP) {
                resetGestureState()
            }
            false
        }
        playerLockBtn.setOnClickListener {
            isLock = !isLock
            // The lock state is flipped first so updateControls draws the controls for the new
            // state.
            updateControls(isLock,getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }
        
        // Stays hidden until onPrepared makes it visible, so no play control is offered before the
        // player can start.
        centerPlayBtn.visibility = View.INVISIBLE

        playerLockBtn.visibility = View.GONE
        fullScreenBackBtn.visibility = View.GONE

    }

    private fun initVideoView() {
        videoView = findViewById(R.id.video_view)
        videoView.setHudView(hudView)
        // No built-in media controller is attached; the views bound in initView are the only
        // playback controls.
        videoView.setMediaController(null)
        videoView.setRender(2)
        videoView.renderView.setAspectRatio(0)

        videoView.setOnPreparedListener(object : IMediaPlayer.OnPreparedListener{
            override fun onPrepared(mp: IMediaPlayer?) {
                // Preparation pauses the player so playback begins only through pauseButton,
                // either from a user tap or from the isNeedStart path below.
                mp?.pause()
                isPrepared = true
                centerPlayBtn.visibility = View.VISIBLE
                centerPlayBtn.setImageResource(R.drawable.player_play)
                pauseButton.isEnabled = true
                // The seek bar works in whole seconds: a 125400 ms duration gives a max of 125,
                // and onStopTrackingTouch multiplies back by 1000.
                progressBar.max = (mp!!.duration/1000).toInt()
                durationText.text = formatTime(mp.duration)
                // When the user asked to play before preparation finished, pauseButton is
                // unchecked 300 ms later, which starts playback through onCheckedChanged if the
                // button was checked.
                if (isNeedStart){
                    handler.postDelayed(object : Runnable{
                        override fun run() {
                            pauseButton.isChecked = false
                        }

                    },300)
                }
            }

        })

        videoView.setOnInfoListener(object :IMediaPlayer.OnInfoListener{
            override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                // When buffering ends, the cover view is refreshed with the bitmap from
                // videoView.shortcut; returning false leaves the event to any other handling.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END){
                    coverImageView.setImageBitmap(videoView.shortcut)
                }
                return false
            }

        })
        videoView.setOnCompletionListener(object :IMediaPlayer.OnCompletionListener{
            override fun onCompletion(mp: IMediaPlayer?) {
                // Checking the button on completion runs the pause path, which shows the cover
                // image over the video.
                pauseButton.isChecked = true
            }

        })

        // Starts the repeating progress poll; onDestroy removes it with all other callbacks.
        handler.postDelayed(updateProgressRunnable,50)

        if (!isControlsEnabled){
            controlViewGroup.visibility = View.GONE
        }
    }

    /**
     * Polls every 500 ms until the activity is destroyed. Text and progress change only while
     * playing.
     */
    private val updateProgressRunnable = object :Runnable{
        override fun run() {
            // Updates only while playing, so a paused or unprepared player keeps the last shown
            // time and progress.
            if (videoView.isPlaying){
                val current = formatTime(videoView.currentPosition.toLong())
                val maxProgress = formatTime(videoView.duration.toLong())
                currentTimeText.setText(current)
                durationText.setText(maxProgress)
                progressBar.setProgress(videoView.currentPosition/1000)
            }
            handler.postDelayed(this,500)
        }

    }

    private fun initAudio() {
        screenWidth = resources.displayMetrics.widthPixels
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The maximum music-stream volume is read once here and is the scale adjustVolume maps
        // swipe fractions onto.
        maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        query = ViewFinder(this)
    }

    private fun refreshLayout() {
        val isLockedMode = this.isLock
        // Draws the initial controls for the current lock state and orientation before the video
        // loads.
        val isFullscreen = this.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        updateControls(isLockedMode, isFullscreen)
    }

    private fun playVideo() {
        val layoutParams: ViewGroup.LayoutParams = videoView.layoutParams
        // The video view's height is set to videoHeight before the URI is set.
        layoutParams.height = videoHeight
        videoView.setVideoURI(Uri.parse(videoUrl))
        ImageLoader.display(coverImageView,coverImageUrl)
        controlViewGroup.visibility = View.VISIBLE
        videoView.setLayoutParams(layoutParams)
        // If the player has not reported prepared yet, togglePlayStatus sets isNeedStart and shows
        // the buffering hint, so onPrepared starts playback.
        togglePlayStatus()

    }

    private fun togglePlayStatus() {
        // Every play or pause request before preparation is turned into a deferred start through
        // isNeedStart.
        if (!isPrepared) {
            Toast.makeText(this,"视频缓冲中，完成后将自动为您播放",Toast.LENGTH_SHORT).show()
            isNeedStart = true
            return
        }
        // Checked pauses and unchecked starts, so a playing video gets paused and a paused one
        // gets started.
        if (videoView.isPlaying){
            pauseButton.isChecked = true
        } else {
            pauseButton.isChecked = false
        }

    }

    override fun onBackPressed() {
        // While locked, back only re-shows the controls and a hint; it neither leaves full screen
        // nor closes the screen.
        if (isLock){
            updateControls(isLock,getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            Toast.makeText(this,"请先点击左边解锁按钮进行解锁",Toast.LENGTH_SHORT).show()
            return
        } else if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleFullScreen()
            return
        }
        // Reached only when unlocked and not landscape; the flag is set before the activity
        // finishes.
        isExiting = true
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL)
        // Finishing before setContentView leaves every lateinit view unset; onDestroy checks
        // videoView for that case.
        if(videoUrl == null){
            finish()
            return
        } else {
            this.videoUrl = videoUrl
            this.coverImageUrl = intent.getStringExtra(EXTRA_VIDEO_IMG_URL)
        }
        setContentView(R.layout.activity_full_video)
        // Order matters: initView creates hudView before initVideoView uses it, and initAudio
        // creates query before any gesture or handler message calls query.findView.
        initView()
        initVideoView()
        initAudio()
        refreshLayout()
        val topBar = findViewById<View>(R.id.title_bar_layout)
        // Pads the title bar so its content sits below the status bar.
        setStatusBarPadding(topBar)
        playVideo()

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_bar_back_button -> {
                finish()
            }
            R.id.full_screen_button -> {
                toggleFullScreen()
            }

        }
    }

    override fun onPause() {
        super.onPause()
        // Checking the button pauses the player when it was playing; if it was already checked, no
        // change is reported and nothing runs.
        pauseButton.isChecked = true
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Seek bar progress is in seconds, so 42 becomes 42000 ms; MSG_SEEK applies it at once,
        // and dragging alone does not seek because onProgressChanged is empty.
        newPosition = (seekBar!!.progress * 1000).toLong()
        handler.sendEmptyMessage(MSG_SEEK)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every way out (back key, title back button) releases the player, if onCreate got that
        // far, and ends the progress poll and pending messages, which would otherwise keep running
        // on the destroyed screen.
        handler.removeCallbacksAndMessages(null)
        if (::videoView.isInitialized) {
            videoView.stopPlayback()
            videoView.release(true)
            videoView.stopBackgroundPlay()
        }
        IjkMediaPlayer.native_profileEnd()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        when(buttonView!!.id){
            R.id.pause_or_resume_button -> {
                // Marks that pauseButton has changed at least once, so later full-screen switches
                // refresh the cover bitmap.
                isUserToggled = true
                if (isChecked) {
                    videoView.pause()
                    // On pause, the cover view shows the bitmap from videoView.shortcut and
                    // becomes visible; on play it is hidden so the video shows through.
                    coverImageView.setImageBitmap(videoView.shortcut)
                    coverImageView.visibility = View.VISIBLE
                } else {
                    videoView.start()
                    coverImageView.visibility = View.GONE
                }
                // Redraws the controls so the center button icon matches the new play state and
                // the auto-hide timer restarts.
                updateControls(isLock,getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
        }

    }

    /**
     * 展示或隐藏控件
     */

    private fun updateControls(lockEnabled:Boolean,landscape:Boolean) {

        // Starts from all controls hidden and then shows the seek bar, time texts and bottom mask
        // for every case.
        hideAllControls()
        isPanelShow = true

        progressBar.visibility = View.VISIBLE
        currentTimeText.visibility = View.VISIBLE
        durationText.visibility = View.VISIBLE
        playerBottomMask.visibility = View.VISIBLE

        // Unlocked controls leave immersive mode; when locked, the immersive mode applied by
        // hideAllControls in landscape stays on.
        if (!lockEnabled) {
            clearImmersiveMode()
        }

        if (landscape) {

            if (lockEnabled) {
                // Hiding again here also hides the seek bar and bottom mask and sets isPanelShow
                // back to false, so in locked landscape only the lock button and perhaps the
                // center button show, and each single tap redraws them instead of hiding them.
                hideAllControls()
                playerLockBtn.setImageResource(R.drawable.player_lock)
                playerLockBtn.visibility = View.VISIBLE
                if (videoView.isPlaying) {
                    centerPlayBtn.visibility = View.INVISIBLE
                    centerPlayBtn.setImageResource(R.drawable.player_pause)
                } else {
                    centerPlayBtn.visibility = View.VISIBLE
                    centerPlayBtn.setImageResource(R.drawable.player_play)
                }
            } else {
                playerLockBtn.setImageResource(R.drawable.player_unlock)
                playerLockBtn.visibility = View.VISIBLE
                fullScreenBackBtn.visibility = View.VISIBLE
                pauseButton.visibility = View.VISIBLE
                fullScreenBtn.visibility = View.VISIBLE
                playerTopMask.visibility = View.VISIBLE
                centerPlayBtn.visibility = View.VISIBLE
                if (videoView.isPlaying) {
                    centerPlayBtn.setImageResource(R.drawable.player_pause)
                } else {
                    centerPlayBtn.setImageResource(R.drawable.player_play)
                }
            }
            // In landscape the panel always auto-hides 3 s after being drawn, whether locked or
            // not; any older hide message is removed first.
            handler.removeMessages(MSG_HIDE_CONTROLS)
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3000)
        } else {
            fullScreenBackBtn.visibility = View.GONE

            // In portrait, a paused video keeps its controls visible with no hide timer, while a
            // playing video hides them after 3 s.
            if (!videoView.isPlaying) {
                centerPlayBtn.visibility = View.VISIBLE
                centerPlayBtn.setImageResource(R.drawable.player_play)
                handler.removeMessages(MSG_HIDE_CONTROLS)

            } else {
                centerPlayBtn.visibility = View.INVISIBLE
                centerPlayBtn.setImageResource(R.drawable.player_pause)
                handler.removeMessages(MSG_HIDE_CONTROLS)
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3000)
            }

            // In portrait the lock button stays gone because hideAllControls removed it; only its
            // icon follows the lock state.
            if (!lockEnabled) {
                playerLockBtn.setImageResource(R.drawable.player_unlock)
                pauseButton.visibility = View.VISIBLE
                fullScreenBtn.visibility = View.VISIBLE
            } else {
                playerLockBtn.setImageResource(R.drawable.player_lock)
            }
        }
    }

    //隐藏控件
    private fun hideAllControls() {
        // Sets isPanelShow to false, which the single-tap handler reads to choose between showing
        // and hiding the panel.
        isPanelShow = false
        fullScreenBackBtn.visibility = View.GONE
        playerTopMask.visibility = View.GONE
        playerBottomMask.visibility = View.GONE

        // INVISIBLE keeps the bottom controls' layout space, while the masks and the full-screen
        // back and lock buttons are GONE.
        pauseButton.visibility = View.INVISIBLE
        fullScreenBtn.visibility = View.INVISIBLE
        centerPlayBtn.visibility = View.INVISIBLE

        playerLockBtn.visibility = View.GONE

        progressBar.visibility = View.INVISIBLE
        currentTimeText.visibility = View.INVISIBLE
        durationText.visibility = View.INVISIBLE
        // Hiding in landscape also hides the system bars, so full-screen playback fills the
        // display until controls appear again.
        if (getScreenOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setImmersiveMode()
        }


    }

    /**
     * 控制全屏/窗口模式
     */
    private fun toggleFullScreen() {
        // Only plain landscape counts as full screen here; from any other orientation the request
        // is for landscape.
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setFullScreen(false)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            setFullScreen(true)
        }
    }

    //切换导航栏半透明
    private fun setTranslucentNavigation(enabled: Boolean) {
        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
    }

    /**
     * 设置全屏显示
     */
    private fun setFullScreen(fullscreen: Boolean) {
        // Window flags change first, then playback is paused by checking pauseButton, so every
        // switch leaves the video paused.
        setFullScreenFlags(fullscreen)
        pauseButton.isChecked = true
        if (fullscreen) {
            updateControls(this.isLock,fullscreen)
            this.fullScreenBtn.setImageResource(R.drawable.player_full_out)
        } else {
            updateControls(this.isLock, fullscreen)
            this.fullScreenBtn.setImageResource(R.drawable.player_in_full)
        }
        // Layout is resized after updateControls, so the visibility changes and the new sizes are
        // applied together.
        updateLayoutForFullScreen(fullscreen)

        // The cover is refreshed only once the user has toggled playback; before that the cover
        // loaded from coverImageUrl is kept.
        if (isUserToggled){
            coverImageView.setImageBitmap(videoView.shortcut)
        }
    }

    private fun setFullScreenFlags(fullscreen: Boolean) {
        val attrs = window.attributes
        // FLAG_FULLSCREEN is changed through the window attributes while FLAG_LAYOUT_NO_LIMITS is
        // added or cleared with it.
        val flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
        if (fullscreen) {
            attrs.flags = attrs.flags or flags
            window.attributes = attrs
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else {
            attrs.flags = attrs.flags and flags.inv()
            window.attributes = attrs
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    /**
     * Inner class, so it reads and writes the activity's lock, blocking and panel flags and calls
     * its adjust and seek methods.
     */
    inner class PlayerGestureListener: GestureDetector.SimpleOnGestureListener() {

        /**
         * Set on each finger down so the first scroll of a gesture fixes its direction and screen
         * half for the rest of that gesture.
         */
        private var isGestureStart = false
        private var isRightHalf = false
        private var isHorizontalScroll = false  //是否是水平滑动

        /**
         * A tap shows the panel when hidden and hides it when shown; returning false leaves the
         * event unconsumed, so the finger-up check in initView also runs.
         */
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            if (!isDoubleTapBlocked) {
                if ( !isPanelShow ) {
                    updateControls(isLock, getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                } else {
                    hideAllControls()
                }
            }
            return false
        }
        /**
         * A double tap toggles play and pause unless locked or blocked; it still returns true so
         * the tap is consumed either way.
         */
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            if (isDoubleTapBlocked || isLock || isTouchBlocked) {
                return true
            }
            togglePlayStatus()
            return true
        }

        /**
         * super.onDown returns false, so the detector does not consume ACTION_DOWN.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            isGestureStart = true
            return super.onDown(e)
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (isDoubleTapBlocked) {
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
            val mOldX = e1!!.x
            val mOldY = e1.y
            // Both fractions are measured from the gesture's first down event, so they grow over
            // the whole swipe: a 250 px upward move on a 1000 px tall area gives 0.25 for
            // heightPercent.
            val heightPercent: Float = (mOldY - e2!!.y) / gestureArea.height
            // Positive when the finger moves left, so onScroll negates it to make a rightward
            // swipe seek forward.
            val widthPercent: Float = (mOldX - e2.x) / gestureArea.width

            if (isGestureStart) {
                isHorizontalScroll = (Math.abs(distanceX) >= Math.abs(distanceY))
                // Compares against the gesture area's current width, so the split follows rotation.
                isRightHalf = mOldX > gestureArea.width * 0.5f
                isGestureStart = false
            }
            // Direction and side are still recorded while locked, but no seek, volume or
            // brightness change happens.
            if (isLock) {
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
            // A gesture whose first scroll step moves at least as much sideways as vertically
            // seeks for the rest of the gesture; otherwise the right half sets volume and the left
            // half brightness.
            if (isHorizontalScroll) {
                if (canSeek) {
                    seekByGesture(-widthPercent)
                }
            } else {
                if (isRightHalf) {
                    adjustVolume(heightPercent)
                } else {
                    adjustBrightness(heightPercent)
                }

            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }
    }

    private fun seekByGesture(percent:Float) {
        val currentPosition = videoView.currentPosition
        val duration = videoView.duration.toLong()
        // Caps the gesture seek span at 100 s or the time left in the swipe's direction, whichever
        // is smaller, so a full-width swipe right from 30 s in a 60 s clip reaches at most 60 s,
        // one left from 50 s reaches 0 s, while from the start of a 10-minute clip it reaches 100 s.
        val toPosition = Math.min(100000L, if (percent < 0) currentPosition.toLong() else duration - currentPosition)
        // Offset from the current position: a quarter-width swipe right with a 100000 ms span
        // gives +25000 ms.
        var deltaMax = (toPosition * percent).toLong()
        newPosition = deltaMax + currentPosition

        // The target is clamped to the clip; when it falls to 0 the shown offset is set to the
        // distance actually moved back.
        if (newPosition > duration) {
            newPosition = duration
        } else if (newPosition <= 0) {
            newPosition = 0
            deltaMax = -currentPosition.toLong()
        }
        // Shown in whole seconds; under 1 s the integer division gives 0, so the overlay stays
        // hidden and no seek is queued.
        val showDelta = deltaMax.toInt() /1000
        if (showDelta != 0) {
            hideGestureOverlays()
            query.findView(R.id.app_video_fastForward_box).show()
            val text = (if (showDelta > 0) "+" else "") + showDelta
            query.findView(R.id.app_video_fastForward).setText("$text" + "s")
            query.findView(R.id.app_video_fastForward_target).setText("${formatTime(newPosition)}" + "/")
            query.findView(R.id.app_video_fastForward_all).setText( "${formatTime(duration)}" )
            // The seek runs 200 ms after the latest scroll step, so only the final target of a
            // fast swipe is applied; the overlay hides 3 s later.
            handler.removeMessages(MSG_SEEK)
            handler.sendEmptyMessageDelayed(MSG_SEEK, 200)
            handler.removeMessages(MSG_HIDE_OVERLAY)
            handler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 3000)
        }

    }

    private fun adjustVolume(percent: Float) {
        // The starting volume is read once per swipe, then each step adds the swipe fraction to
        // it.
        if (baseVolume == -1) {
            baseVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
            if (baseVolume < 0) {
                baseVolume = 0
            }
        }
        // Example: maxVolume 15, baseVolume 5 and a 40 percent upward swipe give 6 plus 5, that is
        // 11; the result is clamped to 0 through maxVolume.
        var index = (percent * maxVolume).toInt() + baseVolume
        if (index > maxVolume) {
            index = maxVolume
        } else if (index < 0) {
            index = 0
        }
        // Flags of 0 set the music volume without showing the system volume panel.
        audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0)
        //音量调节UI
        val volumePercent: Int =
            (index.toDouble() * 1.0 / maxVolume.toDouble() * 100.0).toInt()
        // A zero level shows the text off and the muted icon instead of 0%.
        val volumeText = if (volumePercent == 0) "off" else "$volumePercent%"
        query.findView(R.id.app_video_volume_icon)
            .setImageResource(if (volumePercent == 0) R.drawable.simple_player_volume_off_white_36dp else R.drawable.simple_player_volume_up_white_36dp)
        hideGestureOverlays()
        query.findView(R.id.app_video_volume_box).show()
        query.findView(R.id.app_video_volume).setText(volumeText).show()

        // The volume overlay hides 2 s after the last step, sooner than the 3 s used for
        // brightness and seek.
        handler.removeMessages(MSG_HIDE_OVERLAY)
        handler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 2000)
    }

    private fun formatTime(time:Long) : String{
        // Minutes are not wrapped into hours: 125400 ms gives 02:05 and 6000000 ms gives 100:00.
        val minutes = (time / 1000 / 60).toInt()
        val seconds = (time / 1000 - minutes * 60).toInt()
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
    }


    @SuppressLint("DefaultLocale")
    private fun adjustBrightness(percent: Float) {
        // The window brightness is read on the first step of each swipe; the default value of -1,
        // meaning follow the system, becomes 0.5, and positive values under 0.01 are raised to
        // 0.01.
        if (brightness < 0) {
            brightness = window.attributes.screenBrightness
            if (brightness <= 0.00f) {
                brightness = 0.5f
            } else if (brightness < 0.01f) {
                brightness = 0.01f
            }
        }
        hideGestureOverlays()
        query.findView(R.id.app_video_brightness_box).show()
        val lpa = window.attributes
        // The swipe fraction is added directly: from 0.5 a 30 percent upward swipe gives 0.8,
        // shown as 80%, and the result is clamped to 0.01 through 1.0.
        lpa.screenBrightness = brightness + percent
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f
        }
        query.findView(R.id.app_video_brightness).setText(
            StringBuilder(
                (lpa.screenBrightness * 100).toInt().toString()
            )
                .append('%')
                .toString()
        )
        // Writing the attributes back is what applies the new brightness to this window only.
        window.attributes = lpa

        handler.removeMessages(MSG_HIDE_OVERLAY)
        handler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 3000)
    }


}
