package my.fun.cam.liveview_0;

import android.app.Activity;

// placeholder of the larger program's video player (README names it): Account24hDateActivity starts it for
// a camera's record (ValtaBexApplication.recordPlay); it shows nothing
public class VideoForMap extends Activity {
}
