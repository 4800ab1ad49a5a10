/*
 * Shows the app's drills as a tappable list and keeps the hosting MainActivity's paging and
 * auto-play state in step with it. onCreateView builds a ChillDrillsViewModel and passes its
 * model.chillDrills to ChillDrillsListAdapter, which turns each drill into a row with text and a
 * small image from assets. Tapping a row clears activity.homeloaded, then hands the row's position
 * to the activity and logs the drill. The play-all button toggles activity.autoPlay, and onResume
 * matches the button to that flag again.
 */
package mil.beltavel.mcfp.chilldrills

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import java.io.InputStream

import mil.beltavel.mcfp.chilldrills.Utils.FirebaseUtility

/**
 * Keys under which newInstance stores its two strings in the arguments Bundle and onCreate reads
 * them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The app's drills, parsed by ChillDrillsViewModel. Each image names images/<image>.jpg and
 * images/<image>_small.jpg in assets, each audio a file in assets/html/audio.
 */
val chillDrillsJson = """
{
  "chillDrills": [
    {
      "image": "box_breathing",
      "label": "Breathing",
      "title": "Box Breathing",
      "shortDescription": "Slow your breath in four even steps.",
      "description": "Breathe in, hold, breathe out and hold again, four counts each. The even rhythm slows the heart and steadies the mind before a hard task.",
      "author": "Chill Drills team",
      "audio": "box_breathing.ogg",
      "duration": "3:05",
      "transcript": "<p>Sit upright and rest your hands on your knees.</p><p>Breathe in through your nose for four counts. Hold for four. Breathe out through your mouth for four. Hold for four.</p><p>Repeat the square until the time is up.</p>"
    },
    {
      "image": "muscle_release",
      "label": "Body",
      "title": "Muscle Release",
      "shortDescription": "Tense and relax each muscle group.",
      "description": "Work from your feet up to your face: tighten each group of muscles for five seconds, then let it go and notice the difference.",
      "author": "Chill Drills team",
      "audio": "muscle_release.ogg",
      "duration": "5:40",
      "transcript": ""
    },
    {
      "image": "grounding",
      "label": "Focus",
      "title": "Five Senses Grounding",
      "shortDescription": "Come back to the present moment.",
      "description": "Name five things you see, four you can touch, three you hear, two you smell and one you taste. It pulls attention away from racing thoughts.",
      "author": "Chill Drills team",
      "audio": "grounding.ogg",
      "duration": "2:30",
      "transcript": "<p>Look around you and name five things you can see.</p><p>Then four things you can touch, three you can hear, two you can smell and one you can taste.</p><p>Need someone to talk to? Call 800-555-0199 or visit www.example.org/support.</p>"
    }
  ]
}
"""

/**
 * A simple [Fragment] subclass.
 * Use the [FragmentHome.newInstance] factory method to
 * create an instance of this fragment.
 */
class FragmentHome : Fragment() {
    /**
     * Stays null when the fragment has no arguments or the key is absent.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Replaced on each onCreateView, so it holds the adapter of the latest view.
     */
    var adapter: ChillDrillsListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments are null when the fragment was built without newInstance, and then both
        // params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_home, container, false)

        // The cast throws if the host activity is not a MainActivity.
        val activity: MainActivity = this.activity as MainActivity

        // The list and the click handler both read this model's chillDrills, so a row's position
        // is also its index there.
        val viewModel = ChillDrillsViewModel()

        // Set each time the list is shown and cleared in the row click handler before paging away.
        activity.homeloaded = true

        FirebaseUtility.ScreenSelected("", "home")

        // The adapter uses this context both to inflate rows and to open asset images.
        adapter = ChillDrillsListAdapter(activity.applicationContext, viewModel.model.chillDrills)

        view.findViewById<ListView>(R.id.listChillErills).adapter = adapter

        activity.hideBackbutton(true)
        // The lambda's view is the clicked row, not the fragment root. For example, tapping the
        // third row gives position 2, which pages to 2 and logs "Five Senses Grounding".
        view.findViewById<ListView>(R.id.listChillErills).setOnItemClickListener { parent, view, position, id ->
            activity.homeloaded = false
            // pageIndex is set before page() is called with the same position.
            activity.pageIndex = position
            activity.page(position)

            // The !! throws if the tapped drill has a null title.
            FirebaseUtility.AudioDrillSelected(viewModel.model.chillDrills[position].title!!)
            // The second argument is the play-all state as "true" or "false". It is read through
            // requireView() because the lambda's view is the row.
            FirebaseUtility.selectAudioDrill(viewModel.model.chillDrills[position].title!!,requireView().findViewById<Button>(R.id.playall_sequence).isSelected.toString())
        }

        view.findViewById<Button>(R.id.playall_sequence).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Here v is the button itself, and findViewById on a view returns that view when
                // its own id matches.
                if (requireView().findViewById<Button>(R.id.playall_sequence).isSelected) {
                    v!!.findViewById<Button>(R.id.playall_sequence).isSelected = false
                    activity.autoPlay = false
                } else {
                    v!!.findViewById<Button>(R.id.playall_sequence).isSelected = true
                    // Only switching auto-play on calls resetView(); switching it off only clears
                    // the flag.
                    activity.autoPlay = true
                    activity.resetView()
                }

            }
        })


        return view
    }

    /**
     * autoPlay may change while this screen is away, so the button is synced on every resume.
     * Writing autoPlay back leaves its value unchanged.
     */
    override fun onResume() {
        super.onResume()
        val activity: MainActivity = this.activity as MainActivity
        // Sync the play-all button with the activity's auto play state
        if (activity.autoPlay) {
            view?.findViewById<Button>(R.id.playall_sequence)?.isSelected = true
            activity.autoPlay = true
        } else {
            view?.findViewById<Button>(R.id.playall_sequence)?.isSelected = false
            activity.autoPlay = false
            // When auto-play is off, the web view is blanked. If the view or the widget is
            // missing, the safe calls do nothing.
            view?.findViewById<WebView>(R.id.webview)?.loadUrl("about:blank")
        }
    }

    /**
     * Builds one row per drill in the given list's order; the item id is the position.
     */
    class ChillDrillsListAdapter : BaseAdapter {
        var chillDrillsList = listOf<ChillDrillModel>()
        var context: Context? = null

        constructor(context: Context, list: List<ChillDrillModel>) {
            this.context = context
            this.chillDrillsList = list
        }

        override fun getItem(position: Int): Any {
            return chillDrillsList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return chillDrillsList.size
        }

        /**
         * convertView is never reused, so every call inflates a fresh row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            /*
            * Convert a View to be displayed in the Listview according to the item layout
             */
            val chillDrill = chillDrillsList[position]
            // The !! throws if context is null, but the constructor always sets it.
            val inflator = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflator.inflate(R.layout.layout_chilldrills_item, parent, false)
            view.findViewById<TextView>(R.id.label).text = chillDrill.label
            view.findViewById<TextView>(R.id.description).text = chillDrill.shortDescription
            view.findViewById<TextView>(R.id.name).text = chillDrill.title
            // For the first drill this gives "Breathing;Box Breathing;Slow your breath in four
            // even steps.".
            view.contentDescription = chillDrill.label + ";" + chillDrill.title + ";" + chillDrill.shortDescription
            // The image "box_breathing" opens images/box_breathing_small.jpg. If the file is
            // missing, the exception is logged and the row keeps its layout's image.
            try {
                // Get input stream
                val ims: InputStream = context!!.assets.open("images/${chillDrill.image}_small.jpg")
                // Load image as Drawable
                val d = Drawable.createFromStream(ims, null)
                // Set to image view
                view.findViewById<ImageView>(R.id.image).setImageDrawable(d)
                ims.close()
            } catch (e: Exception) {
                Log.d("debug ", e.localizedMessage)
            }
            return view
        }

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment FragmentHome.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                FragmentHome().apply {
                    // onCreate reads these values back into param1 and param2.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
