package mil.beltavel.mcfp.chilldrills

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
