/*
 * Shows one drill's detail page inside the main activity's ViewPager2, with its text, image, a
 * transcript that can be shown or hidden, and an HTML audio player hosted in a WebView.
 * onCreateView reads the drill from the activity's view model by index and wires every listener.
 * Tapping play, or resuming while the activity's autoPlay flag is set, runs playChillDrill. That
 * method loads the asset player page and then hands it the audio path and repeat flag through
 * javascript calls. The page calls back through JSBridge, which can move the pager to the next
 * drill. The activity's autoPlay and autoRepeat flags and the play-all button's selection are
 * shared across these pieces, and onPause unloads the player.
 */
package mil.beltavel.mcfp.chilldrills

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import io.github.armcha.autolink.AutoLinkTextView
import io.github.armcha.autolink.MODE_PHONE
import io.github.armcha.autolink.MODE_URL

import mil.beltavel.mcfp.chilldrills.Utils.FirebaseUtility
import mil.beltavel.mcfp.chilldrills.Utils.Web.WebviewActivity

/**
 * The position given to the constructor becomes both index and the "index" argument, and
 * onCreateView reads it back from the arguments.
 */
class FragmentDetail(position:Int = 0) : Fragment() {
    var chilldrill:ChillDrillModel? = null
    private var param1: String? = null
    private var param2: String? = null
    private var rect: Rect? = null
    var transcriptHidden:Boolean = true
    var index:Int =0
    var audioURL:String=""
    var drillEnd:String=""
    init {
        index= position
        // The position is kept in the arguments too, so a fragment the system recreates with the
        // no-argument constructor still shows its own drill.
        arguments = Bundle().apply { putInt("index", position) }
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_detail, container, false)

        // The host must be MainActivity, because its view model, flags and pager are used
        // throughout.
        var activity = getActivity() as MainActivity
        index = requireArguments().getInt("index")
        activity.hideBackbutton(false)
        // The transcript starts hidden with a 0x0 size, so it takes up no room below the
        // description until it is shown.
        root.findViewById<AutoLinkTextView>(R.id.transcript).visibility = View.INVISIBLE
        root.findViewById<AutoLinkTextView>(R.id.transcript).setLayoutParams( RelativeLayout.LayoutParams(0,0))
        // index must be a valid position in chillDrills.
        chilldrill = activity.viewModel.model.chillDrills.get(index)
        root.findViewById<TextView>(R.id.label).setText(chilldrill!!.label)
        root.findViewById<TextView>(R.id.title).setText(chilldrill!!.title)
        // An empty transcript hides its toggle button, but the button's layout slot is kept.
        if(chilldrill?.transcript=="")
          root.findViewById<Button>(R.id.showtranscript).visibility = View.INVISIBLE

        root.findViewById<TextView>(R.id.description).setText(chilldrill!!.description)
        root.findViewById<TextView>(R.id.author).setText(chilldrill!!.author)
        val transcriptView = root.findViewById<AutoLinkTextView>(R.id.transcript)
        transcriptView.addAutoLinkMode(MODE_PHONE, MODE_URL)
        // From Android N on, the flagged fromHtml overload is used, and the one-argument form is
        // used below that; both turn the transcript's HTML into styled text.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            root.findViewById<AutoLinkTextView>(R.id.transcript).setText(Html.fromHtml(chilldrill!!.transcript, Html.FROM_HTML_MODE_LEGACY))
            transcriptView.setText(root.findViewById<AutoLinkTextView>(R.id.transcript).text)
        }else{
            root.findViewById<AutoLinkTextView>(R.id.transcript).setText(Html.fromHtml(chilldrill!!.transcript))
            transcriptView.setText(root.findViewById<AutoLinkTextView>(R.id.transcript).text)
        }
        // Any tapped link containing "www", in any case, opens WebviewActivity with a fixed URL
        // rather than the tapped text. Every other link is treated as a phone number and opens the
        // dialer with its original text.
        transcriptView.onAutoLinkClick {
            if(it.toString().contains("www",true)) {
                val intent = Intent(activity, WebviewActivity::class.java)
                intent.putExtra("URL", "https://www.militaryonesource.mil")
                startActivity(intent)
            }
            else{
                var intent = Intent(Intent.ACTION_DIAL)
                intent.setData(Uri.parse("tel:"+it.originalText))
                startActivity(intent)
            }
        }
        root.findViewById<TextView>(R.id.duration).setText(chilldrill!!.duration+" min")
        // The duration is read as minutes and seconds: "5:30" gives the spoken description "5
        // minutes;30 seconds" while the visible text stays "5:30 min".
        val timeArray = chilldrill!!.duration?.split(":")?.toTypedArray()
        if(timeArray != null && timeArray.isNotEmpty()) {
            val minutes = timeArray[0] + " minutes"
            val seconds = timeArray[1] + " seconds"
            root.findViewById<TextView>(R.id.duration)
                .setContentDescription(minutes + ";" + seconds)
        }
        audioURL = "./audio/"+chilldrill!!.audio
        val webView = root.findViewById<WebView>(R.id.webview)
        val userAgentString =
            "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
        webView.settings.userAgentString = userAgentString
        webView.settings.javaScriptEnabled = true
        // File access lets the page, which is loaded from a file URL, reach the audio files next
        // to it.
        webView.getSettings().setAllowFileAccessFromFileURLs(true)
        webView.getSettings().setAllowFileAccess(true)

        webView.setBackgroundColor(Color.TRANSPARENT);
        // Page script can call the bridge's @JavascriptInterface methods as
        // JSBridge.autoplayChillDrill(...). The bridge is given this drill's index so it can find
        // the next one.
        webView.addJavascriptInterface(JSBridge(this.context!!, index), "JSBridge")

        // Keep the pager from swiping while the player is being touched
        root.findViewById<WebView>(R.id.webview).setOnTouchListener(View.OnTouchListener{v: View?, event: MotionEvent? ->
            if (event?.getAction() == MotionEvent.ACTION_DOWN) {
                // A press on the player stops the pager from taking the gesture as a swipe. Up or
                // cancel gives swiping back.
                activity.findViewById<ViewPager2>(R.id.pager).isUserInputEnabled = false
            } else if (event?.getAction() == MotionEvent.ACTION_CANCEL) {
                activity.findViewById<ViewPager2>(R.id.pager).isUserInputEnabled = true
            } else if (event?.getAction() == MotionEvent.ACTION_UP) {
                activity.findViewById<ViewPager2>(R.id.pager).isUserInputEnabled = true
            }

            // The view's own onTouchEvent result is returned, so the WebView still gets every
            // event after the pager flag is set.
            v?.onTouchEvent(event) ?: true
        })


        root.findViewById<Button>(R.id.showtranscript).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Showing the transcript gives it full width and wrapped height below the
                // description, with 24dp side margins. Hiding it puts back the 0x0 size used at
                // creation. Each switch is logged with the drill title.
                if (transcriptHidden) {
                    transcriptHidden = false
                    val param = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    param.addRule(RelativeLayout.BELOW, R.id.description)
                    param.leftMargin= dpToPx(24)
                    param.rightMargin = dpToPx(24)

                    root.findViewById<AutoLinkTextView>(R.id.transcript).setLayoutParams(param)
                    root.findViewById<AutoLinkTextView>(R.id.transcript).visibility = View.VISIBLE
                    root.findViewById<Button>(R.id.showtranscript).setText(R.string.hide_transctip)
                    FirebaseUtility.TranscriptInteraction(
                        chilldrill!!.title!!, "show"
                    )
                } else {
                    transcriptHidden = true
                    val param2 = RelativeLayout.LayoutParams(0, 0)
                    root.findViewById<AutoLinkTextView>(R.id.transcript).setLayoutParams(param2)
                    root.findViewById<AutoLinkTextView>(R.id.transcript).visibility = View.INVISIBLE
                    root.findViewById<AutoLinkTextView>(R.id.transcript).setLayoutParams(param2)
                    root.findViewById<Button>(R.id.showtranscript).setText(R.string.show_transcript)
                    FirebaseUtility.TranscriptInteraction(
                        chilldrill!!.title!!, "hide"
                    )
                }
            }
        })

        root.findViewById<RelativeLayout>(R.id.playbutton_container).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
               playChillDrill()
                // The start event records whether auto repeat and play-all were selected when play
                // was tapped.
                FirebaseUtility.audioDrillStarted(chilldrill!!.title!!,requireView().findViewById<ImageView>(R.id.auto_repeat).isSelected.toString(),activity.findViewById<Button>(R.id.playall_sequence).isSelected.toString())

            }
        })

        try {
            // The image is looked up as images/<image>.jpg in the assets. If it is missing or
            // fails to decode, the exception is only logged and the view keeps its layout image.
            val ims = context!!.getAssets().open("images/"+chilldrill!!.image+".jpg")
            var d = Drawable.createFromStream(ims, null)

            root.findViewById<ImageView>(R.id.image).setImageDrawable(d)

            ims.close();
        } catch (ex: Exception) {
            Log.d("debug ",ex.localizedMessage)

        }
        FirebaseUtility.ScreenSelected(chilldrill!!.title!!,"detail")

        root.findViewById<ImageView>(R.id.auto_repeat).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Auto repeat and play-all exclude each other: turning repeat on also clears
                // autoPlay and the play-all button's selection. Either way the matching function
                // is called on the player page that is currently loaded.
                if(requireView().findViewById<ImageView>(R.id.auto_repeat).isSelected){
                    view.findViewById<ImageView>(R.id.auto_repeat).setSelected(false)
                    activity.autoRepeat=false
                    webView.loadUrl("javascript:disableRepeatAudio()")
                }else {
                    view.findViewById<ImageView>(R.id.auto_repeat).setSelected(true)
                    activity.autoPlay=false
                    activity.findViewById<Button>(R.id.playall_sequence).setSelected(false)
                    activity.autoRepeat = true
                    webView.loadUrl("javascript:repeatAudio()")
                }
            }


        })

        return root
    }


    /**
     * currentPage is copied from the activity when the bridge is built. currentDrill is the index
     * of the fragment that made the bridge.
     */
    class JSBridge(private val context: Context, index: Int) {
        var currentActivity: MainActivity = context as MainActivity
        var currentPage: Int = currentActivity.currentPage
        var currentDrill: Int=index
        @JavascriptInterface
        fun autoplayChillDrill(message:String) {
            // The completion is logged with the repeat and play-all states. If autoPlay is set,
            // the pager then moves to currentDrill + 1, and the next fragment's onResume starts
            // its audio.
            FirebaseUtility.audioDrillCompleted(currentActivity.viewModel.model.chillDrills.get(currentDrill).title!!,currentActivity.autoRepeat.toString(),currentActivity.findViewById<Button>(R.id.playall_sequence).isSelected.toString())
            if (currentActivity.autoPlay) {
                Log.d("current_idx", (currentPage).toString())
                // WebView calls interface methods off the main thread, so the pager change is
                // posted to the main looper.
                val handler = Handler(Looper.getMainLooper())
                handler.post(Runnable {
                    currentActivity.findViewById<ViewPager2>(R.id.pager).setCurrentItem(currentDrill + 1)
                    currentActivity.findViewById<ViewPager2>(R.id.pager).adapter!!.notifyDataSetChanged()
                });
            }
        }
    }

    override fun onPause(){
        super.onPause()
        // Leaving the page unloads its player through resetView.
        resetView()

    }

    override fun onResume() {
        super.onResume()
        var activity = getActivity() as MainActivity
        // This is how play-all continues: the next drill's page resumes and plays by itself while
        // autoPlay is true.
        if(activity.autoPlay){
            playChillDrill()
        }

    }

    fun resetView(){
        // The reset only runs while the screen is interactive. A pause caused by the screen
        // turning off leaves the player page loaded.
        val pm = this.context?.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isScreenOn = pm.isInteractive
        if(isScreenOn) {
            // Loading about:blank replaces the player page. The play button then gets its
            // full-width size back, and the transcript returns to its hidden 0x0 state.
            view?.findViewById<WebView>(R.id.webview)?.loadUrl("about:blank")
            view!!.findViewById<RelativeLayout>(R.id.playbutton_container)
                .setLayoutParams(LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
            view!!.findViewById<RelativeLayout>(R.id.playbutton_container).visibility = View.VISIBLE
            transcriptHidden = true
            val param2 = RelativeLayout.LayoutParams(0, 0)

            view!!.findViewById<AutoLinkTextView>(R.id.transcript).visibility = View.INVISIBLE
            view!!.findViewById<AutoLinkTextView>(R.id.transcript).setLayoutParams(param2)
            view!!.findViewById<Button>(R.id.showtranscript).setText(R.string.show_transcript)
        }
    }

    fun playChillDrill(){
        // The play button is hidden and shrunk to 0x0 so the WebView takes its place. The WebView
        // then runs a fade-out and a fade-in.
        val animOut = AnimationUtils.loadAnimation(getContext(),  R.anim.fade_out)
        val animIn = AnimationUtils.loadAnimation(getContext(),  R.anim.fade_in)
        view?.findViewById<RelativeLayout>(R.id.playbutton_container)?.visibility = View.INVISIBLE

        // The repeat state is read now, before the posted block runs, and is passed to the page as
        // the text "true", "false" or "null".
        val isSelected =
            view?.findViewById<ImageView>(R.id.auto_repeat)?.isSelected
        val webView =
            view!!.findViewById<WebView>(R.id.webview)
        view!!.findViewById<WebView>(R.id.webview)
            .startAnimation(animOut)
        view?.findViewById<RelativeLayout>(R.id.playbutton_container)
            ?.setLayoutParams(LinearLayout.LayoutParams(0, 0))
        view?.findViewById<WebView>(R.id.webview)?.visibility = View.VISIBLE
        view!!.findViewById<WebView>(R.id.webview)
            .startAnimation(animIn)
        // The load is posted to the WebView so it runs after the layout and visibility changes
        // above.
        webView.post {
            Log.d("is_Selected",isSelected.toString())
            webView.findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/html/audioplayer.html")
            webView.findViewById<WebView>(R.id.webview).setWebViewClient(object : WebViewClient() {
                // Once the page has finished loading, its webView function gets both values as
                // quoted strings, for example webView('./audio/x.mp3','true').
                override fun onPageFinished(view: WebView, weburl: String) {
                    webView.findViewById<WebView>(R.id.webview).loadUrl("javascript:webView('"+audioURL+"'," +"'"+isSelected+"')")
                }
            })
        }
        FirebaseUtility.AudioInteraction(chilldrill!!.title!!,"play")
    }
    /**
     * Converts density-independent pixels to pixels, rounded: 24dp on a 2.75 density screen gives
     * 66.
     */
    fun dpToPx(dp: Int): Int {
        val density: Float = resources.displayMetrics.density
        return Math.round(dp.toFloat() * density)
    }

    companion object
}
